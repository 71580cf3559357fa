/*
 * Draws a Bitmap as a textured quad with OpenGL ES 2.0. The constructor links a textured-quad
 * shader program, looks up its attribute and uniform handles, fills direct vertex buffers and
 * creates one texture. All of this needs a current GL context, so construct and draw only on the
 * GL thread. The renderer writes projection and view matrices into the arrays returned by the
 * getters and multiplies them into mMVPMatrix, which draw uploads as vMatrix. Each draw uploads
 * the given bitmap into the bound texture, recycles it and draws two triangles.
 */
package media.kim.com.allefen.mediacontrol.videocontrol;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import media.kim.com.allefen.util.GL2Util;

/**
 * <br>
 * </b>标题：</b>IMGSPlayer<br>
 * </b>描述：</b>好友视频图像渲染播放器<br>
 * </b>详解：</b>绑定opengl，绘制内容<br>
 */

public class ImgsPlayer {
    public static final String TAG = "ImgsPlayer";
    //创建由顶点着色器序列化的opengl es源代码作为字符串
    private final String vertextShaderCode =
            "" +
            "attribute vec4 vPosition;" +       //顶点矩阵
            "attribute vec2 vCoordinate;" +      //纹理矩阵
            "uniform mat4 vMatrix;" +
            "varying vec2 aCoordinate;" +        //A variable used to pass data to the fragment shader.
            "void main(){" +
            "gl_Position=vMatrix*vPosition;" +
            "aCoordinate=vCoordinate;" +
            "}" +
            "";

    /**
     * Samples vTexture at the interpolated coordinate; ES 2.0 fragment shaders have no default
     * float precision, which is why it is declared here.
     */
    private final String fragmentShaderCode =
            "" +
            "precision mediump float;" +
            "uniform sampler2D vTexture;" +
            "varying vec2 aCoordinate;" +
            "void main() {" +
            "gl_FragColor = texture2D(vTexture,aCoordinate);" +
            "}" +
            "";

    /**
     * Corners in triangle-strip order (top-left, bottom-left, top-right, bottom-right), giving two
     * triangles that cover the square from -1 to 1 on both axes.
     */
    private final float sPos[] = {
            -1.0f, 1.0f,        //左上角
            -1.0f, -1.0f,       //左下角
            1.0f, 1.0f,         //右上角
            1.0f, -1.0f,        //右下角
    };

    /**
     * Texture coordinates that match sPos corner by corner; t = 0 is the first row of the uploaded
     * bitmap, so the bitmap's top row is drawn at the top of the quad.
     */
    private final float sCoord[] = {
            0.0f, 0.0f,     //左上角
            0.0f, 1.0f,     //左下角
            1.0f, 0.0f,     //右上角
            1.0f, 1.0f,     //右下角
    };

    private FloatBuffer bPos;
    private FloatBuffer bCoord;

    private int mProgram;

    /**
     * The getters below return these arrays themselves, so values the renderer writes into them
     * are what draw uses.
     */
    private float[] mViewMatrix = new float[16];
    private float[] mProjectMatrix = new float[16];
    private float[] mMVPMatrix = new float[16];

    public float[] getmViewMatrix() {
        return mViewMatrix;
    }

    public float[] getmProjectMatrix() {
        return mProjectMatrix;
    }

    public float[] getmMVPMatrix() {
        return mMVPMatrix;
    }

    /**
     * One texture, bound in the constructor and never unbound, so createTexture uploads into it
     * without binding it again.
     */
    private int[] texture;

    private int glHPosition;        //顶点矩阵句柄(glHPosition为顶点着色器的指针)

    private int glHMatrix;

    private int glHTexture;

    private int glHCoordinate;      //纹理坐标矩阵句柄

    /**
     * 构造函数
     */
    public ImgsPlayer(){
        allocateMemory();

        /**********************设置shader**************************/
        mProgram = createProgram(GL2Util.loadShader(GLES20.GL_VERTEX_SHADER, vertextShaderCode),
                GL2Util.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode));

        /**********************设置对应元素句柄**************************/
        getLocation();

        /**********************生成纹理**************************/
        //0.生成纹理
        texture = new int[1];
        GLES20.glGenTextures(1,texture,0);

        //1.绑定为2d纹理模式
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,texture[0]);
        //2.设置负责拉伸,缩小时的策略,GL_LINEAR:线性,会模糊一些,但是效果好一些。GL_NEAREST:最临近效果. (纹理像素)
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_NEAREST); //缩小
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);  //放大
        //3.设置环绕模式
        //GL_CLAMP_TO_EDGE:取边缘的颜色. GL_REPTAT:超出的图片重复
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * 得到对应变脸句柄(纹理,顶点,矩阵变换)
     */
    private void getLocation(){
        //获取着色器中顶点位置成员句柄,通过glHPosition引用顶点着色器中成员
        glHPosition = GLES20.glGetAttribLocation(mProgram,"vPosition");
        glHCoordinate = GLES20.glGetAttribLocation(mProgram,"vCoordinate");
        glHMatrix = GLES20.glGetUniformLocation(mProgram,"vMatrix");
        //获取着色器中的片段位置成员句柄,通过glHTexture引用片段着色器中成员
        glHTexture = GLES20.glGetUniformLocation(mProgram,"vTexture");
    }

    /**
     * createProgram
     */
    private int createProgram(int vertextShader,int fragmentShader){
        int progarm = GLES20.glCreateProgram();
        //Attach the vertex shader to the shader program
        GLES20.glAttachShader(progarm, vertextShader);
        //Attach the fragment shader to the shader program.
        GLES20.glAttachShader(progarm,fragmentShader);
        //Creates OpenGL ES program executables
        GLES20.glLinkProgram(progarm);

        return progarm;
    }

    /**
     * 给顶点矩阵、纹理矩阵分配内存空间
     */
    private void allocateMemory(){
        //给顶点坐标开辟空间
        ByteBuffer pos = ByteBuffer.allocateDirect(sPos.length * 4);     //float有4个字节
        // GL reads vertex data from native memory, so the buffer must be direct and in native byte
        // order; 8 floats take 32 bytes.
        pos.order(ByteOrder.nativeOrder());     //按本地字节顺序读写
        bPos = pos.asFloatBuffer();     //转换为Float型
        bPos.put(sPos);                 //顶点坐标数据传进流
        // put leaves the position at the end of the buffer; resetting it makes
        // glVertexAttribPointer start reading at the first coordinate.
        bPos.position(0);               //指定位置

        //给纹理坐标开辟空间
        ByteBuffer coord = ByteBuffer.allocateDirect(sCoord.length * 4);
        coord.order(ByteOrder.nativeOrder());
        bCoord = coord.asFloatBuffer();
        bCoord.put(sCoord);
        bCoord.position(0);
    }

    /**
     * draw
     */
    public void draw(Bitmap bitmap){
        GLES20.glUseProgram(mProgram);
        //设置矩阵
        GLES20.glUniformMatrix4fv(glHMatrix, 1, false, mMVPMatrix, 0);

        /**********************设置绘制内容***********************/
        //启用顶点矩阵与坐标矩阵
        GLES20.glEnableVertexAttribArray(glHPosition);
        GLES20.glEnableVertexAttribArray(glHCoordinate);
        //纹理采样器使用0号纹理单元
        GLES20.glUniform1i(glHTexture,0);
        //将图片装载到纹理
        createTexture(bitmap);

        // Two floats per vertex with stride 0 (tightly packed), read from the buffers filled in
        // allocateMemory; the four vertices are drawn as one strip.
        GLES20.glVertexAttribPointer(glHPosition,2, GLES20.GL_FLOAT, false, 0, bPos);
        GLES20.glVertexAttribPointer(glHCoordinate,2, GLES20.GL_FLOAT, false, 0, bCoord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP,0,4);

        GLES20.glDisableVertexAttribArray(glHPosition);
        GLES20.glDisableVertexAttribArray(glHCoordinate);
    }

    /**
     * Uploads into whichever texture is bound, texture[0]. A null or already recycled bitmap skips
     * the upload, so the previous texture contents are drawn again; draw ignores the return value.
     */
    private int createTexture(Bitmap bitmap){
        //判断是否回收
        if(bitmap==null||bitmap.isRecycled()){
            return 0;
        }
        //生成纹理
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D,0,bitmap,0);
        // The bitmap is recycled right after the upload, so passing the same bitmap again only
        // repeats the old texture contents.
        bitmap.recycle();
        return texture[0];
    }
}
