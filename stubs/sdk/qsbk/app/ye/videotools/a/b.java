// Stand-in for the maker's video tools plain preview filter.
package qsbk.app.ye.videotools.a;

public class b {
}
