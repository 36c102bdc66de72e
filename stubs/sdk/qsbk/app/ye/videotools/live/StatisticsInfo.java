// Stand-in for the maker's video tools push statistics.
package qsbk.app.ye.videotools.live;

public class StatisticsInfo {
    public long mAudioSendDataSize;
    public long mVideoSendDataSize;
}
