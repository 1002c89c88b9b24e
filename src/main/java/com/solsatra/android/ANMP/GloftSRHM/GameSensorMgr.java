/*
 * Listens to the accelerometer, orientation and gyroscope sensors and passes their readings to
 * native code. start looks up all three sensors, reports accelerometer and gyroscope availability
 * to native code, and registers this listener for each sensor present; stop unregisters it.
 * Accelerometer and orientation samples go into a ring of 64 reusable SensorEventTask objects,
 * which are queued through GameGLSurfaceView.staticQueueEvent. Gyroscope readings are scaled and
 * filtered by a threshold, then summed into the static sensorState. The results go straight to
 * nativeGyroscope on the thread that delivers sensor events.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import java.util.List;

public class GameSensorMgr implements SensorEventListener {
	
    private static final boolean DEBUG_SENSORS = true;
    private static final boolean ACCEL_ENABLED = false;
	private static final boolean GYRO_ENABLED = true;
	
    private static final float EPSILON = 0.000000001f;
    
    private static void DebugSensorList()
    {
    	if( sensorManager != null )
    	{
	    	List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
	    	
	    	// The list is walked without reporting anything
	    	for( Sensor sensor : sensors )
	    	{
	    	}
    	}
    }
    
    /**
     * Brings the angle into the range from -2π to 2π, endpoints included, by adding or subtracting
     * 2π. Example: 7.0 becomes about 0.7168.
     */
    private static float GetNormalizedAngle(float a_rotationAngle)
    {
    	while( a_rotationAngle < -(float)(Math.PI * 2) )
    	{
    		a_rotationAngle += (float)(Math.PI * 2);
    	}
    	
    	while( a_rotationAngle > (float)(Math.PI * 2) )
    	{
    		a_rotationAngle -= (float)(Math.PI * 2);
    	}
    	
    	return a_rotationAngle;
    }
    
    private static SensorManager sensorManager = null;
    private static Sensor accelerometer = null;
    private static Sensor gyroscope = null;
    private static Sensor orientationSensor = null;
    private boolean sensorsRegistered;
    
    /**
     * Row 0 holds the last scaled gyroscope reading and row 1 the running sum for each axis. It is
     * created on the first gyroscope event.
     */
    private static float[][] sensorState = null;
    private static long lastEventTime = 0;
    
    private static final int MAX_SAMPLES = 64;
    /**
     * Ring of reusable tasks. After 64 more samples a slot's task is refilled, so a queued task
     * carries the values from its latest setValues call when it runs.
     */
    private static SensorEventTask[] samplePool = new SensorEventTask[MAX_SAMPLES];
    private static int sampleIndex = 0;
    
    /**
     * Called only from onSensorChanged inside synchronized(this), so the index and the pool are
     * updated by one caller at a time.
     */
    private void queueSample(float a_x, float a_y, float a_z, boolean a_isAccelerometer)
    {
    	if( samplePool[sampleIndex] == null )
    	{
    		samplePool[sampleIndex] = new SensorEventTask(this); 
    	}
    	
    	samplePool[sampleIndex].setValues(a_x, a_y, a_z, a_isAccelerometer);
    	
    	GameGLSurfaceView.staticQueueEvent(samplePool[sampleIndex]);
    	
    	// Example: index 63 becomes 64, which wraps to 0.
    	sampleIndex =  sampleIndex + 1;

    	if( sampleIndex >= MAX_SAMPLES )
    	{
    		sampleIndex = 0;
    	}
    }
    
    private void handleGyroscopeEvent(SensorEvent event)
    {
    	if( sensorState == null )
    	{
	    	sensorState = new float[2][3];
	    	
	    	for( int i = 0; i < 2; i++ )
	    	{
	    		for( int j = 0; j < 3; j++ )
	    		{
	    			sensorState[i][j] = 0.0f;
	    		}
	    	}
    	}
    	
    	float epsilon, mult;
    	
    	// Devices at API level 8 or lower scale by 1/6.6 and need changes above 0.2; later devices
    	// scale by 1/15 with a threshold of 0.001.
    	if( Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO ) // API level 8 and below uses a different scale and threshold
    	{
    		mult = 1.0f / 6.6f;
    		epsilon = 0.2f;
    	}
    	else
    	{
	    	mult = 1.0f / 15.0f;
			epsilon = 0.001f;
    	}
    	
    	// Scales event.values in place, so the change check and the running sums both use the
    	// scaled values.
    	event.values[0] *= mult;
    	event.values[1] *= mult;
    	event.values[2] *= mult;
    	
		float deltaX = event.values[0] - sensorState[0][0];
		float deltaY = event.values[1] - sensorState[0][1];
		float deltaZ = event.values[2] - sensorState[0][2];
    	
    	// Any one axis beyond the threshold triggers an update. Example: on newer devices a raw
    	// change of 0.03 scales to 0.002, which passes the 0.001 threshold.
    	if( deltaX < -epsilon || deltaX > epsilon 
    			|| deltaY > epsilon || deltaY < -epsilon
    			|| deltaZ > epsilon || deltaZ < -epsilon )
    	{
            float delta_x = 0.0f;
            float delta_y = 0.0f;
            float delta_z = 0.0f;
            // All three stored readings are replaced, even for axes whose change stayed within the
            // threshold.
            sensorState[0][0] = event.values[0];
            sensorState[0][1] = event.values[1];
            sensorState[0][2] = event.values[2];
            
            // Only an axis whose change passed the threshold adds its current scaled value to its
            // sum.
            if( deltaX < -epsilon || deltaX > epsilon )
            {
                delta_x = event.values[0];
                sensorState[1][0] += delta_x;
            }
            
            if( deltaY < -epsilon || deltaY > epsilon )
            {
                delta_y = event.values[1];
                sensorState[1][1] += delta_y;
            }

            if( deltaZ < -epsilon || deltaZ > epsilon )
            {
            	delta_z = event.values[2];
                sensorState[1][2] += delta_z;
            }
	        
	        // Pitch comes from the z sum, yaw from y and roll from x, each negated.
	        float pitch = 0.0f - sensorState[1][2];
			float yaw   = 0.0f - sensorState[1][1];
			float roll  = 0.0f - sensorState[1][0];
			
			if( Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO )
			{
				// On API level 8 or lower, the angles are also multiplied by π/360 before
				// normalizing.
				float fudge = (float)(Math.PI / 360.0f);
				
	            pitch *= fudge;
	            roll *= fudge;
	            yaw *= fudge;
			}
	        
			pitch = GetNormalizedAngle( pitch );
			yaw = GetNormalizedAngle( yaw );
			roll = GetNormalizedAngle( roll );
	        
        	// Roll is passed as a_pitch and pitch as a_roll, with yaw in the middle.
        	nativeGyroscope( roll, yaw, pitch );
    	}
    }
    
    /**
     * Looks up the sensors and reports accelerometer availability, but registers nothing and
     * leaves the gyroscope unset.
     */
    private void initSensors() {
		this.sensorsRegistered = false;
		
    	sensorManager = (SensorManager) Game.activityInstance
				.getSystemService(Context.SENSOR_SERVICE);
		
		accelerometer = sensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER );
		
		nativeSetAccelerometerAvailable( accelerometer != null );
		
		orientationSensor = sensorManager.getDefaultSensor( Sensor.TYPE_ORIENTATION );
    }
    
    /**
     * Does the same as start, but without the gyroscope lookup, its availability report or its
     * registration.
     */
    private void registerSensors() {
		this.sensorsRegistered = false;
		
    	sensorManager = (SensorManager) Game.activityInstance
				.getSystemService(Context.SENSOR_SERVICE);
		
		accelerometer = sensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER );
		
		nativeSetAccelerometerAvailable( accelerometer != null );
		
		orientationSensor = sensorManager.getDefaultSensor( Sensor.TYPE_ORIENTATION );
		
		if( accelerometer != null )
		{
			// The |= makes the flag true if either registration succeeds; stop unregisters
			// only when it is set.
			this.sensorsRegistered |= sensorManager.registerListener(this,
					accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
		
		if( orientationSensor != null )
		{
			this.sensorsRegistered |= sensorManager.registerListener(this,
					orientationSensor, SensorManager.SENSOR_DELAY_GAME);
		}
    }
    
    private void unregisterSensors() {
    	// The flag is true only if a registration succeeded. One unregisterListener(this) call
    	// removes every sensor registered for this listener.
    	if (this.sensorsRegistered) {
    		this.sensorsRegistered = false;
    		sensorManager.unregisterListener(this);
    	}
    }
    
    @Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}
   
    @Override
	public void onSensorChanged(SensorEvent event) {
	    // Ignore events whose accuracy is unreliable
        if( event != null && event.accuracy != SensorManager.SENSOR_STATUS_UNRELIABLE )
        {
            try
            {
	        	// Exceptions in handling are printed and swallowed, so a bad event does not reach
	        	// the sensor callback thread.
	        	synchronized( this )
	        	{	
	                // Compared by reference with the Sensor objects saved in start; gyroscope
	                // stays null when the device has none.
	                if (event.sensor == accelerometer)
	                {
                        queueSample( event.values[0],
                        			event.values[1],
                        			event.values[2],
                        			true );
	                }
	                else if( event.sensor == orientationSensor )
	                {
                        queueSample( event.values[0],
                        			event.values[1],
                        			event.values[2],
                        			false );
	                }
	                else if( event.sensor == gyroscope )
	                {
                        handleGyroscopeEvent( event );
	                }
        		}
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
	}
	
    static protected void onPause() {
	}
    
    /**
     * Needs Game.activityInstance to be set. Availability is reported to native code before any
     * registration is attempted.
     */
    protected final void start() {
		this.sensorsRegistered = false;
		
    	sensorManager = (SensorManager) Game.activityInstance
				.getSystemService(Context.SENSOR_SERVICE);
		
		accelerometer = sensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER );
		
		nativeSetAccelerometerAvailable( accelerometer != null );
		
		orientationSensor = sensorManager.getDefaultSensor( Sensor.TYPE_ORIENTATION );
		
		gyroscope = sensorManager.getDefaultSensor( Sensor.TYPE_GYROSCOPE );
		
		nativeSetGyroscopeAvailable( gyroscope != null );
		
		// The |= sets sensorsRegistered when any one of the registrations succeeds.
		if( accelerometer != null )
		{
			this.sensorsRegistered |= sensorManager.registerListener(this,
					accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
		
		if( orientationSensor != null )
		{
			this.sensorsRegistered |= sensorManager.registerListener(this,
					orientationSensor, SensorManager.SENSOR_DELAY_GAME);
		}
		
		if( gyroscope != null )
		{
			this.sensorsRegistered |= sensorManager.registerListener(this,
					gyroscope, SensorManager.SENSOR_DELAY_GAME);
		}
    }
    
    protected final void stop() {
    	if (this.sensorsRegistered) {
    		this.sensorsRegistered = false;
    		sensorManager.unregisterListener(this);
    	}
    }
    
    static native void nativeAccelerator(final float a_x, final float a_y,
			final float a_z);
    static native void nativeOrientation(final float a_pitch, final float a_yaw,
			final float a_roll);
    private static native void nativeRotationMatrix(final float[] matrix, final int a_axis);
    private static native void nativeGyroscope(final float a_pitch, final float a_yaw, final float a_roll);
    private static native void nativeSetAccelerometerAvailable(final boolean a_isAvailable);
    private static native void nativeSetGyroscopeAvailable(final boolean a_isAvailable);
}
