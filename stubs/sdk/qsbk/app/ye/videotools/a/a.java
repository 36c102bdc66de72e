// Stand-in for the maker's video tools mosaic preview filter.
package qsbk.app.ye.videotools.a;

public class a extends b {
}
