/*
 * Singleton created under a class lock on first use, exposing native conversion of NV21 frames to
 * I420 and scaling of I420 frames from one width and height to another.
 */
package media.kim.com.allefen.jnimanager;

public class FormatChanger {
    private static FormatChanger mInstance;
    public static FormatChanger getInstance(){
        if(null == mInstance){
            synchronized (FormatChanger.class){
                if(null == mInstance){
                    mInstance = new FormatChanger();
                }
            }
        }
        return mInstance;
    }

    public native byte[] nv21ToI420(byte[] nv21Data, int srcWidth, int srcHeight);
    public native byte[] scaleI420(byte[] i420Data,int inWidth,int inHeight,int outWidth,int outHeight,int techType);
}
