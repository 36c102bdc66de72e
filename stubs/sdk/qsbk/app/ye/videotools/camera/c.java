// Stand-in for the maker's video tools preview renderer: forwards the preview surface events and keeps the filter and sink.
package qsbk.app.ye.videotools.camera;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import qsbk.app.ye.videotools.live.MediaPublisher;

/**
 * Stores the view, filter and sink, and forwards the surface available and destroyed events to the
 * listener. It draws and sends no frames, and setFilter ignores its second argument.
 */
public class c implements TextureView.SurfaceTextureListener {
    public interface a {
        void onSurfaceTextureAvailable();

        void onSurfaceTextureDestroyed();
    }

    private final a listener;
    private TextureView textureView;
    private boolean mirror;
    private int width, height;
    private qsbk.app.ye.videotools.a.b filter;
    private MediaPublisher sink;

    public c(a listener) {
        this.listener = listener;
    }

    public void setTextureView(TextureView view, boolean mirror, int width, int height) {
        textureView = view;
        this.mirror = mirror;
        this.width = width;
        this.height = height;
    }

    public void setFilter(qsbk.app.ye.videotools.a.b filter, boolean now) {
        this.filter = filter;
    }

    public qsbk.app.ye.videotools.a.b getFilter() {
        return filter;
    }

    public void setSink(MediaPublisher sink) {
        this.sink = sink;
    }

    public MediaPublisher getSink() {
        return sink;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        listener.onSurfaceTextureAvailable();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        listener.onSurfaceTextureDestroyed();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
