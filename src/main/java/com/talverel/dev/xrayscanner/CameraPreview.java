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

/**
 * A ViewGroup that centres its first child at the chosen preview aspect ratio. Its SurfaceHolder
 * callbacks start and stop the preview on surfaceView.
 */
public class CameraPreview extends ViewGroup implements SurfaceHolder.Callback
{
 Camera camera;
 final String logTag = "Preview";
 List<Camera.Size> supportedPreviewSizes;
  List<Camera.Size> supportedPictureSizes;
 SurfaceView surfaceView;
 SurfaceHolder holder;
 Camera.Size previewSize;

 public CameraPreview(Context paramContext, SurfaceView paramSurfaceView)
 {
  super(paramContext);

  this.surfaceView = paramSurfaceView;

  this.holder = this.surfaceView.getHolder();
  this.holder.addCallback(this);
  // Value 3 is SURFACE_TYPE_PUSH_BUFFERS, which older Android versions require for a camera
  // preview surface.
  this.holder.setType(3);

 }

 // picks the size closest in height, preferring one whose aspect ratio is within 0.2 of the view's
 private Camera.Size chooseOptimalSize(List<Camera.Size> paramList, int paramInt1, int paramInt2)
 {
  // Target ratio is width over height. A 1080x1920 portrait view gives 0.5625, while camera sizes
  // such as 1280x720 give 1.78. Those differ by more than 0.2, so the fallback loop picks the
  // size.
  double d1 = (double) paramInt1 / paramInt2;
  if (paramList != null)
  {
   Camera.Size localSize1 = null;
   // Starting at Double.MAX_VALUE lets the first match always win.
   double d2 = 1.7976931348623157E+308D;

   for (Camera.Size localSize2 : paramList)
   {
    if ((Math.abs((double) localSize2.width / localSize2.height - d1) <= 0.20000000000000001D) && (Math.abs(localSize2.height - paramInt2) < d2))
    {
     d2 = Math.abs(localSize2.height - paramInt2);
     localSize1 = localSize2;
    }
   }

   // The second pass ignores aspect ratio. The result is null only if the list is null or empty.
   if (localSize1 == null)
   {
    d2 = 1.7976931348623157E+308D;

    for (Camera.Size localSize3 : paramList)
    {
     if (Math.abs(localSize3.height - paramInt2) < d2)
     {
      d2 = Math.abs(localSize3.height - paramInt2);
      localSize1 = localSize3;
     }
    }
   }
   return localSize1;
  }
  return null;
 }

 /**
  * Letterboxes the child. In a 1080x1920 view with a 1280x720 preview, 1080*720 < 1920*1280, so
  * the child is 1080x607 and placed from y=656 to y=1263.
  */
 protected void onLayout(boolean changed, int left, int top, int right, int bottom)
 {
  if ((changed) && (getChildCount() > 0))
  {
   View view = getChildAt(0);

   int i = right - left;
   int j = bottom - top;

   int k = i;
   int m = j;
   if (this.previewSize != null)
   {
    k = this.previewSize.width;
    m = this.previewSize.height;
   }

   // Cross-multiplying compares the two aspect ratios without floating-point division.
   if (i * m > j * k)
   {
    int i2 = k * j / m;
    
    view.layout((i - i2) / 2, 0, (i + i2) / 2, j);
   }
   else
   {
    int n = m * i / k;
    view.layout(0, (j - n) / 2, i, (j + n) / 2);
   }

  }

 }

 protected void onMeasure(int paramInt1, int paramInt2)
 {
  int i = resolveSize(getSuggestedMinimumWidth(), paramInt1);
  int j = resolveSize(getSuggestedMinimumHeight(), paramInt2);
  setMeasuredDimension(i, j);

  // previewSize stays null until setCamera loads the supported sizes; its requestLayout triggers
  // this again.
  if (this.supportedPreviewSizes != null)
   this.previewSize = chooseOptimalSize(this.supportedPreviewSizes, i, j);
 }

 /**
  * Passing null detaches the camera; the supported sizes from the last camera are kept.
  */
 public void setCamera(Camera paramCamera)
 {

	 Integer localInteger = Integer.valueOf(1);

  this.camera = paramCamera;


  if (this.camera != null)
  {
   this.supportedPreviewSizes = this.camera.getParameters().getSupportedPreviewSizes();
   this.supportedPictureSizes = this.camera.getParameters().getSupportedPictureSizes();


   if (Build.VERSION.SDK_INT > 11)
   {
	    Camera.Parameters parameters = this.camera.getParameters();
   
    int i = 0;
    int flag = 0,flag1 = 0;
    
   // look for a 1280x720 or 960x540 preview size; flag keeps the width found
    while (i < supportedPreviewSizes.size())
   	{
    	try{
    	  if((1280 == supportedPreviewSizes.get(i).width && 720 == supportedPreviewSizes.get(i).height)
    			  ||
    		( 960 == supportedPreviewSizes.get(i).width && 540 == supportedPreviewSizes.get(i).height))
    	  {
    	  flag = supportedPreviewSizes.get(i).width;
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

   // look for a 1280x720 or 960x540 picture size; flag1 keeps the width found
    for(int j=0;j<supportedPictureSizes.size();j++)
   	{
    	  if((1280 == supportedPictureSizes.get(j).width && 720 == supportedPictureSizes.get(j).height)
    			  ||
    		( 960 == supportedPictureSizes.get(j).width && 540 == supportedPictureSizes.get(j).height))
    	  {
    	  flag1 = supportedPictureSizes.get(j).width;
      	  break;  
    	  }
    }
    

   if(flag1==1280&&flag==1280)
   {
	   parameters.setPreviewSize(1280,720);
	   parameters.setPictureSize(1280,720);
   }
   else
   if(flag==960&&flag1==1280)
   {
	   parameters.setPreviewSize(960,540);
	   parameters.setPictureSize(1280,720);
   }
   else
   {
	   parameters.setPreviewSize(640,480);
       parameters.setPictureSize(640,480);
   }

    // Camera.setParameters throws a RuntimeException if the device rejects a size.
    this.camera.setParameters(parameters);
   }
    
   requestLayout();
  }
 }

 /**
  * Both branches request 640x480 for preview and picture. The first supported preview size is the
  * fallback.
  */
 public void surfaceChanged(SurfaceHolder paramSurfaceHolder, int paramInt1, int paramInt2, int paramInt3){
  if (this.camera != null)
  {
   Camera.Parameters localParameters = this.camera.getParameters();
   if (Build.VERSION.SDK_INT < 11)
   {
    try
    {
     localParameters.setPreviewSize(640, 480);
     localParameters.setPictureSize(640, 480);
	 this.camera.setParameters(localParameters);
    }
    catch (Exception localException)
    {
     localParameters.setPreviewSize(this.supportedPreviewSizes.get(0).width, this.supportedPreviewSizes.get(0).height);
     this.camera.setParameters(localParameters); 
    }

   }
   else try{
               localParameters.setPreviewSize(640, 480);
               localParameters.setPictureSize(640, 480);
			   this.camera.setParameters(localParameters);
   }
   catch (Exception localException)
   {
       localParameters.setPreviewSize(this.supportedPreviewSizes.get(0).width, this.supportedPreviewSizes.get(0).height);

   }

   requestLayout();



   this.camera.startPreview();
  }
 }

 public void surfaceCreated(SurfaceHolder paramSurfaceHolder)
 {
  try
  {
   // The camera is bound only if one is already set when the surface appears.
   if (this.camera != null)
    this.camera.setPreviewDisplay(paramSurfaceHolder);
   
  }
  catch (IOException localIOException)
  {
   Log.e("Preview", "IOException caused by setPreviewDisplay()", localIOException);
  }
 }

 public void surfaceDestroyed(SurfaceHolder paramSurfaceHolder)
 {
  // This only stops the preview; CamaraActivity.onPause releases the camera.
  if (this.camera != null)
   this.camera.stopPreview();
 }
}
