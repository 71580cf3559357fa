// Stand-in for the "update" library (ezy.boost.update): download progress, called on the main thread.
package ezy.boost.update;

public interface OnDownloadListener {
    void onStart();

    void onProgress(int percent);

    void onFinish();
}
