package media.kim.com.allefen.util;

import android.opengl.GLES20;

/**
 * OpenGL ES 2.0 着色器工具
 */
public class GL2Util {

    private static final String TAG = "media:GL2Util";

    private GL2Util() {
    }

    /**
     * 编译着色器，失败时返回 0
     */
    public static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            LogUtils.e(TAG, GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }
}
