/*
 * Binds a Camera to a SurfaceView by registering itself as the holder's callback. Surface creation
 * attaches the preview display, a surface change sets the sizes and restarts the preview, and
 * destruction stops it. setCamera reads the supported sizes and picks preview and picture sizes.
 * onMeasure chooses the supported preview size nearest the view's height, and onLayout centres the
 * first child at that size's aspect ratio. The activity owns the camera and passes null here
 * before releasing it.
 */
package com.talverel.dev.xrayscanner;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

public class CameraPreview extends ViewGroup implements SurfaceHolder.Callback
{
 Camera camera;
 final String logTag = "Preview";
 List<Camera.Size> supportedPreviewSizes;
  List<Camera.Size> supportedPictureSizes;
 SurfaceView surfaceView;
 SurfaceHolder holder;
 /**
  * Null until onMeasure runs with known supported sizes; until then onLayout uses the view's own
  * dimensions.
  */
 Camera.Size previewSize;

 public CameraPreview(Context context, SurfaceView surfaceView)
 {
  super(context);

  this.surfaceView = surfaceView;

  this.holder = this.surfaceView.getHolder();
  this.holder.addCallback(this);
  // Older Android versions require SURFACE_TYPE_PUSH_BUFFERS for a camera preview surface.
  this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

 }

 // picks the size closest in height, preferring one whose aspect ratio is within 0.2 of the view's
 private Camera.Size chooseOptimalSize(List<Camera.Size> sizes, int width, int height)
 {
  // Example: a 1080x1920 view gives a target of 0.5625, while landscape sizes like 1280x720 give
  // 1.78, so the first pass finds nothing. The second pass picks 1280x720, which is 1200 from
  // 1920, over 640x480, which is 1440 away. Ties keep the earlier size, and a null or empty list
  // returns null.
  double targetRatio = (double) width / height;
  if (sizes != null)
  {
   Camera.Size optimalSize = null;
   double minDiff = Double.MAX_VALUE;

   for (Camera.Size size : sizes)
   {
    if ((Math.abs((double) size.width / size.height - targetRatio) <= 0.2) && (Math.abs(size.height - height) < minDiff))
    {
     minDiff = Math.abs(size.height - height);
     optimalSize = size;
    }
   }

   if (optimalSize == null)
   {
    minDiff = Double.MAX_VALUE;

    for (Camera.Size size : sizes)
    {
     if (Math.abs(size.height - height) < minDiff)
     {
      minDiff = Math.abs(size.height - height);
      optimalSize = size;
     }
    }
   }
   return optimalSize;
  }
  return null;
 }

 /**
  * Example: a 1080x1920 view with a 1280x720 preview compares 1080*720 with 1920*1280 and takes
  * the else branch. It scales the height to 720*1080/1280 = 607 by integer division and places the
  * child from y 656 to 1263. This runs only when the bounds changed and a child exists.
  */
 protected void onLayout(boolean changed, int left, int top, int right, int bottom)
 {
  if ((changed) && (getChildCount() > 0))
  {
   View view = getChildAt(0);

   int width = right - left;
   int height = bottom - top;

   int previewWidth = width;
   int previewHeight = height;
   if (this.previewSize != null)
   {
    previewWidth = this.previewSize.width;
    previewHeight = this.previewSize.height;
   }

   if (width * previewHeight > height * previewWidth)
   {
    int scaledChildWidth = previewWidth * height / previewHeight;
    
    view.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
   }
   else
   {
    int scaledChildHeight = previewHeight * width / previewWidth;
    view.layout(0, (height - scaledChildHeight) / 2, width, (height + scaledChildHeight) / 2);
   }

  }

 }

 protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
 {
  // The view takes whatever size the parent's specs allow; choosing a preview size is skipped
  // until setCamera has filled the supported list.
  int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
  int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
  setMeasuredDimension(width, height);

  if (this.supportedPreviewSizes != null)
   this.previewSize = chooseOptimalSize(this.supportedPreviewSizes, width, height);
 }

 /**
  * Passing null only clears the field; the size lists and previewSize keep their old values.
  */
 public void setCamera(Camera camera)
 {

  this.camera = camera;


  if (this.camera != null)
  {
   this.supportedPreviewSizes = this.camera.getParameters().getSupportedPreviewSizes();
   this.supportedPictureSizes = this.camera.getParameters().getSupportedPictureSizes();


   if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
   {
	    Camera.Parameters parameters = this.camera.getParameters();
   
    // A width stays 0 when its list has neither 1280x720 nor 960x540, which sends the choice below
    // to 640x480.
    int i = 0;
    int previewWidth = 0,pictureWidth = 0;
    
   // look for a 1280x720 or 960x540 preview size and keep its width
    while (i < supportedPreviewSizes.size())
   	{
    	try{
    	  if((1280 == supportedPreviewSizes.get(i).width && 720 == supportedPreviewSizes.get(i).height)
    			  ||
    		( 960 == supportedPreviewSizes.get(i).width && 540 == supportedPreviewSizes.get(i).height))
    	  {
    	  previewWidth = supportedPreviewSizes.get(i).width;
      	  break;  
    	  }
    	  i++;
        }
        catch(Exception e)
        {
           
             parameters.setPreviewSize(640,480);
             parameters.setPictureSize(640,480);
             this.camera.setParameters(parameters);
        }
    	
    }

   // look for a 1280x720 or 960x540 picture size and keep its width
    for(int j=0;j<supportedPictureSizes.size();j++)
   	{
    	  if((1280 == supportedPictureSizes.get(j).width && 720 == supportedPictureSizes.get(j).height)
    			  ||
    		( 960 == supportedPictureSizes.get(j).width && 540 == supportedPictureSizes.get(j).height))
    	  {
    	  pictureWidth = supportedPictureSizes.get(j).width;
      	  break;  
    	  }
    }
    

   // Only two pairs are accepted: 720p for both, or a 960x540 preview with a 1280x720 picture. Any
   // other case, such as a 1280x720 preview with only a 960x540 picture, uses 640x480 for both.
   if(pictureWidth==1280&&previewWidth==1280)
   {
	   parameters.setPreviewSize(1280,720);
	   parameters.setPictureSize(1280,720);
   }
   else
   if(previewWidth==960&&pictureWidth==1280)
   {
	   parameters.setPreviewSize(960,540);
	   parameters.setPictureSize(1280,720);
   }
   else
   {
	   parameters.setPreviewSize(640,480);
       parameters.setPictureSize(640,480);
   }

    this.camera.setParameters(parameters);
   }
    
   requestLayout();
  }
 }

 /**
  * On every API level this asks for 640x480 preview and picture sizes, replacing what setCamera
  * chose. If setParameters rejects them, the first supported preview size goes into the parameters
  * instead. The preview is then restarted.
  */
 public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
  if (this.camera != null)
  {
   Camera.Parameters parameters = this.camera.getParameters();
   if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
   {
    try
    {
     parameters.setPreviewSize(640, 480);
     parameters.setPictureSize(640, 480);
	 this.camera.setParameters(parameters);
    }
    catch (Exception e)
    {
     parameters.setPreviewSize(this.supportedPreviewSizes.get(0).width, this.supportedPreviewSizes.get(0).height);
     this.camera.setParameters(parameters); 
    }

   }
   else try{
               parameters.setPreviewSize(640, 480);
               parameters.setPictureSize(640, 480);
			   this.camera.setParameters(parameters);
   }
   catch (Exception e)
   {
       parameters.setPreviewSize(this.supportedPreviewSizes.get(0).width, this.supportedPreviewSizes.get(0).height);

   }

   requestLayout();



   this.camera.startPreview();
  }
 }

 /**
  * The display is attached only if a camera is already set when the surface appears.
  */
 public void surfaceCreated(SurfaceHolder holder)
 {
  try
  {
   if (this.camera != null)
    this.camera.setPreviewDisplay(holder);
   
  }
  catch (IOException e)
  {
   Log.e(logTag, "IOException caused by setPreviewDisplay()", e);
  }
 }

 /**
  * Stops the preview only; releasing the camera is left to the activity.
  */
 public void surfaceDestroyed(SurfaceHolder holder)
 {
  if (this.camera != null)
   this.camera.stopPreview();
 }
}
