/*
 * Takes one accelerometer reading after register and turns it into a rotation index from 0 to 3,
 * kept in static state that getOrientation returns. The single shared listener picks the nearest
 * of four reference points for the gravity vector and adds the display's current rotation. It then
 * unregisters itself after that first event. getOrientation reports to Analytics once if it is
 * called before any event arrived.
 */
package com.brirebex.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.WindowManager;

public class OrientationSensor implements SensorEventListener 
{
	

	public static final String TAG="k";
	private static SensorManager sensorManager;
	private static Sensor sensor;
	private static int orientation;
	private static double distance(double x1, double y1, double x2, double y2)
	{
		return Math.sqrt(Math.pow(x1-x2, 2)+Math.pow(y1-y2, 2));
	}
	public static int getOrientation()
	{
		// The warning is logged at most once per process, because register never resets warned.
		if(!hasEvent && !warned)
		{
			Analytics.logError("er_orientation", "Orientation wasn't updated", TAG);
			warned=true;
		}
		return orientation;
	}
	private static OrientationSensor instance = new OrientationSensor();
	private static boolean hasEvent = false;
	private static boolean warned = false;
	public static void register(){
		// Clears hasEvent so the next reading is awaited afresh.
		hasEvent = false;
		sensorManager = (SensorManager) UtilsApplication.getAppContext().getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (!sensorManager.registerListener(instance, sensor, SensorManager.SENSOR_DELAY_NORMAL)) {
			Analytics.logError("er_orientation", "Unable to register orientation sensor", TAG);
			return;
		}
	}
	
	@Override
	public void onSensorChanged(SensorEvent event){
		hasEvent = true;
		synchronized(this){
			float[] values=event.values.clone();
			if(values!=null)
			{
				double x=values[0];
				double y=values[1];
				WindowManager windowManager = (WindowManager) UtilsApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
				Display display = windowManager.getDefaultDisplay();
	
				//creating an array to hold the distance between the coordinates values(x,y)
				double[] radiusArray=new double[4];
	 
				// Reference points at 10 on each axis stand for gravity, about 9.8, lying along
				// one device axis: index 0 is +y (upright), 1 is -x, 2 is -y and 3 is +x.
				radiusArray[0]=distance(x, y, 0, 10);
				radiusArray[1]=distance(x, y, -10, 0);
				radiusArray[2]=distance(x, y, 0, -10);
				radiusArray[3]=distance(x, y, 10, 0);
	   
				//default orientation is portrait; the rotation from display.getRotation()
				//is added to the index of the closest reference point.
				int defaultOrientation=0;
	 
				//This loop finds the minimum value within the radiusArray; the index with the
				//lowest value will be the defaultOrientation.
				for (int i = 0; i < radiusArray.length; i++)
				{
					// The strict comparison keeps the lower index on ties, so x=y=0 stays 0.
					if(radiusArray[i]<radiusArray[defaultOrientation])
					{
						defaultOrientation=i;
					}
				}
	   
				// For example, x=9.5 and y=1 are nearest to (10,0), which is index 3; with display
				// rotation 1 the result is (3+1)%4 = 0.
				orientation = (defaultOrientation+display.getRotation())%4;
				Analytics.logInfo("orientation", "Orientation is: "+getOrientation()+"{"+x+","+y+"}");
				// Only the first reading is used; call register again to get a new one.
				sensorManager.unregisterListener(instance);
			}
		}
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}
