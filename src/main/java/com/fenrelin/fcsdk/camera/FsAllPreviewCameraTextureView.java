/*
 * Shows the camera preview in a TextureView and drives an FsCameraProxy that the constructor
 * builds from two XML attributes. When the surface becomes available, the listener opens the
 * camera, sizes the view to the preview's aspect ratio and starts the preview on that surface.
 * When the surface is destroyed, it releases the camera. onMeasure fits the ratio inside the space
 * the view is given, and calculateTextureTransform offers a scale matrix that fills the view with
 * the preview. One finger asks for focus at that point; two fingers pinch-zoom.
 */
package com.fenrelin.fcsdk.camera;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.fenrelin.fcsdk.R;

//
// 相机预览用的TextureView，按预览尺寸的比例测量自身大小，支持点击对焦和双指缩放
//
public class FsAllPreviewCameraTextureView extends TextureView {
    private static final String TAG = "CameraTextureView";

    /**
     * Spacing from the last pointer-down or move; each move compares against it to choose the zoom
     * direction.
     */
    private float mOldDistance;//缩放手势集合
    /**
     * Zero means no ratio has been set yet, and onMeasure then keeps the full measured size.
     */
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public int textureViewWidth = 0;
    public int textureViewHeight = 0;

    /**
     * 预览尺寸的适配方式，由xml属性previewAdapteSize指定，交给FsCameraProxy处理
     */
    private int mPreviewAdapteSize = 0;
    private int mAddCallbackBufferEnable = 1;//是否采用重复利用取数据的buffer，默认开启
    private FsCameraProxy mCameraProxy;

    private final SurfaceTextureListener mSurfaceTextureListener =
            new SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(
                        SurfaceTexture surface, int width, int height) {
                    Log.v(TAG, "onSurfaceTextureAvailable. width: " + width + ", height: " + height);
                    // The proxy is opened with this surface's size before its preview size is
                    // read, and the preview starts only after the ratio is set. On a 1080x1920
                    // surface, a 1280x720 preview size takes the swapped branch and sets the ratio
                    // to 720:1280.
                    mCameraProxy.openCamera(width, height);
                    int previewWidth = mCameraProxy.getmPreviewWidth();
                    int previewHeight = mCameraProxy.getmPreviewHeight();
                    //根据预览size来设置屏幕cameraview的ratio
                    if (width > height) {
                        setAspectRatio(previewWidth, previewHeight);
                    } else {
                        setAspectRatio(previewHeight, previewWidth);
                    }
                    mCameraProxy.startPreview(surface);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    Log.v(TAG, "onSurfaceTextureSizeChanged. width: " + width + ", height: " + height);
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    Log.v(TAG, "onSurfaceTextureDestroyed");
                    // The camera lifetime follows the surface: each destroy releases it, and the
                    // next available callback opens it again.
                    mCameraProxy.releaseCamera();
                    // Returning true tells Android to release the SurfaceTexture itself after
                    // this callback.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            };

    public FsAllPreviewCameraTextureView(Context context) {
        this(context, null);
    }

    public FsAllPreviewCameraTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FsAllPreviewCameraTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // parseAttrs must run before init, because init passes mPreviewAdapteSize and
        // mAddCallbackBufferEnable into the FsCameraProxy constructor. The context must be an
        // Activity, or the cast in init throws ClassCastException.
        parseAttrs(context, attrs);
        init(context);
    }


    /**
     * 触摸时，两个点的距离
     */
    private static float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void init(Context context) {
        setSurfaceTextureListener(mSurfaceTextureListener);
        mCameraProxy = new FsCameraProxy((Activity) context, mPreviewAdapteSize, mAddCallbackBufferEnable);
    }

    private void parseAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FsAllPreviewCameraTextureView);
        int previewAdapteSize = a.getInteger(R.styleable.FsAllPreviewCameraTextureView_previewAdapteSize, 0);
        int addCallbackBufferEnable = a.getInteger(R.styleable.FsAllPreviewCameraTextureView_addCallbackBufferEnable, 1);
        mPreviewAdapteSize = previewAdapteSize;
        mAddCallbackBufferEnable = addCallbackBufferEnable;
        a.recycle();
    }

    /**
     * Sets the aspect ratio for this view. The size of the view will be measured based on the ratio
     * calculated from the parameters. Note that the actual sizes of parameters don't matter, that is,
     * calling setAspectRatio(2, 3) and setAspectRatio(4, 6) make the same result.
     *
     * @param width  Relative horizontal size
     * @param height Relative vertical size
     */
    private void setAspectRatio(int width, int height) {
        // Zero is allowed and turns the ratio off in onMeasure. requestLayout makes onMeasure run
        // again with the new values.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    /**
     * 计算让预览铺满view所需的缩放矩阵
     */
    public Matrix calculateTextureTransform(float width, float height) {

        float mPreWidth, mPreHeight;

        // At 0 or 180 degrees the proxy's preview width and height are swapped before the ratios
        // are compared.
        int deviceDegree = mCameraProxy.getmdegrees();
        if (deviceDegree == 0 || deviceDegree == 180) {
            mPreWidth = mCameraProxy.getmPreviewHeight();
            mPreHeight = mCameraProxy.getmPreviewWidth();
        } else {
            mPreWidth = mCameraProxy.getmPreviewWidth();
            mPreHeight = mCameraProxy.getmPreviewHeight();
        }

        float previewRatio = 0;
        float viewRatio = width / height;
        float scaleX = 1;
        float scaleY = 1;
        previewRatio = mPreWidth / mPreHeight;
        // The axis that comes up short is stretched, so the preview covers the view and overflows
        // on the other axis, and the translate keeps it centred. For example, a 1080x1600 view
        // (ratio 0.675) at 0 degrees with a 1280x720 preview gives previewRatio 0.5625, so scaleX
        // = 1, scaleY = 1.2 and the y shift is (1600 - 1920) / 2 = -160.
        if (viewRatio < previewRatio) {
            scaleX = previewRatio / viewRatio;
            scaleY = 1;
        } else {
            scaleY = viewRatio / previewRatio;
            scaleX = 1;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);
        matrix.postTranslate(
                (width - scaleX * width) / 2,
                (height - scaleY * height) / 2);
        // The matrix is only returned; nothing in this class applies it to the view.
        return matrix;
    }

    public FsCameraProxy getCameraProxy() {
        return mCameraProxy;
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (0 == mRatioWidth || 0 == mRatioHeight) {
            setMeasuredDimension(width, height);
        } else {
            // Integer arithmetic picks the largest size with the ratio that fits the spec. With
            // ratio 720:1280 in 1080x2000, the check is 1080 < 2000*720/1280 = 1125, so the height
            // becomes 1280*1080/720 = 1920.
            if (width < height * mRatioWidth / mRatioHeight) {
                Log.v(TAG, "onMeasureonMeasureonMeasure. width: " + width + ", height: " + (mRatioHeight * width / mRatioWidth));
                setMeasuredDimension(width, mRatioHeight * width / mRatioWidth);
            } else {
                Log.v(TAG, "onMeasureonMeasureonMeasure.  else  width: " + width + ", height: " + (width * mRatioHeight / mRatioWidth));
                setMeasuredDimension(mRatioWidth * height / mRatioHeight, height);
            }
        }
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        textureViewWidth = w;
        textureViewHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every single-pointer event, whether down, move or up, asks for focus at that point and
        // is consumed here.
        if (event.getPointerCount() == 1) {
            mCameraProxy.focusOnPoint((int) event.getX(), (int) event.getY(), getWidth(), getHeight());//重新进行聚焦
            return true;
        }
        //处理多点触控的缩放
        float currentDistance = 0;
        // Only multi-pointer events reach this switch. Each move zooms one step in the direction
        // the spacing changed, and takes no step when the spacing is unchanged.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            //当屏幕上已经有触点(手指)，再有一个触点压下屏幕
            case MotionEvent.ACTION_POINTER_DOWN:
                mOldDistance = getFingerSpacing(event);
                break;
            case MotionEvent.ACTION_MOVE:
                currentDistance = getFingerSpacing(event);
                if (currentDistance > mOldDistance) {
                    mCameraProxy.handleZoom(true);
                } else if (currentDistance < mOldDistance) {
                    mCameraProxy.handleZoom(false);
                }
                mOldDistance = currentDistance;

                break;

        }
        //继续向上传递事件处理
        return super.onTouchEvent(event);
    }

}
