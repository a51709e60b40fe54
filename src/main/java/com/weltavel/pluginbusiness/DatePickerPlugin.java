/*
 * Cordova plugin that opens a native date, time or combined date-time dialog on the UI thread and
 * sends the user's pick back to JavaScript through the CallbackContext. execute first stores an
 * optional "yyyy-MM-dd" seed in the static datetime field, then dispatches on the action name. The
 * date and date-time pickers start on that day, or on today when it is empty or unparsable; the
 * time picker ignores it. The combined picker keeps shared state: showDateTimePicker fills
 * datePicker, timePicker and ad, and onDateChanged/onTimeChanged read both pickers to rebuild
 * chosenDateTime and the dialog title, so they depend on that method having run first.
 */
package com.weltavel.pluginbusiness;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.weltavel.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类，显示日期时间选择框
 */
public class DatePickerPlugin extends CordovaPlugin implements TimePicker.OnTimeChangedListener, DatePicker.OnDateChangedListener  {
    /**
     * Action names are compared case-insensitively in execute; any other name opens nothing.
     */
    private static final String ACTION_TIME = "time";
    private static final String ACTION_DATE = "date";
    private static final String ACTION_DATE_TIME = "datetime";

    /**
     * Static, so the seed from the latest execute call is seen by every instance; an empty string
     * means start from today.
     */
    private static String datetime = "";
    
    private DatePicker datePicker;
    private TimePicker timePicker;
    /**
     * Assigned only inside the date-time runnable on the UI thread; onDateChanged writes its title
     * on every change.
     */
    private AlertDialog ad;
    private static LinearLayout dateTimeLayout;
    /**
     * Last value composed by onDateChanged as "yyyy-MM-dd HH:mm:ss"; static, overwritten on each
     * change and read by the OK button.
     */
    private static String chosenDateTime="";

    /**
     * Executes the request and returns PluginResult.
     *
     * @param action
     *            The action to execute.
     * @param args
     *            JSONArry of arguments for the plugin.
     * @return Always true.
     * @throws JSONException
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        
		try {
			// Optional first argument; if absent or not a string, the pickers open on today.
			datetime =args.getString(0);
		} catch (JSONException e) {
			// Reset so that a seed left by an earlier call does not carry over, since the field is
			// static.
			datetime = "";
		}
        
        if (ACTION_DATE.equalsIgnoreCase(action)) {
        	Log.d("DatePickerPlugin", "date");
            showDatePicker(callbackContext);
        } else if (ACTION_TIME.equalsIgnoreCase(action)) {
			Log.d("DatePickerPluginListener execute", "time");
        	showTimePicker(callbackContext);
        }else if(ACTION_DATE_TIME.equalsIgnoreCase(action)){
			Log.d("DatePickerPluginListener execute", "datetime");
        	showDateTimePicker(callbackContext);
        }
        // Unknown actions also return true, so Cordova never reports them as invalid, but no
        // callback is ever sent for them.
        return true;
    }

    /**
     * Shows the time picker.
     */
    public synchronized void showTimePicker(final CallbackContext callbackContext){
        final Context currentCtx = cordova.getActivity();
        // Dialogs are created inside a Runnable posted with runOnUiThread, because execute is not
        // guaranteed to run on the UI thread.
        Runnable runnable = new Runnable() {
            public void run() {
                Calendar now = Calendar.getInstance();
                //Create the time picker
                TimePickerDialog tpd = new TimePickerDialog( currentCtx, 
                		new TimePickerDialog.OnTimeSetListener(){
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay,
									int minute) {
							    JSONObject userChoice = new JSONObject();
						          try {
						        	 
						              // Hours below 10 are sent as a zero-padded string (9 becomes
						              // "09") while 10 and above go as a number (14 stays 14), so
						              // JavaScript sees mixed types.
						              if(hourOfDay < 10){
						            	  userChoice.put("hour", "0"+String.valueOf(hourOfDay));
						              }else{
						            	  userChoice.put("hour", hourOfDay);						            	  
						              }
						              
						              if(minute < 10){
						            	  userChoice.put("min", "0"+String.valueOf(minute));
						              }else{
						            	  userChoice.put("min", minute);						            	  
						              }
						                
						          }
						          catch (JSONException jsonEx) {
						            Log.e("showDatePicker", "Got JSON Exception "+jsonEx.getMessage());
						            callbackContext.error("操作异常");
						          }
						          callbackContext.success(userChoice);								
							}}, 
						now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);                
                tpd.show();
            }
        };
        this.cordova.getActivity().runOnUiThread(runnable);
    }

    /**
     * Shows the date picker.
     */
    public synchronized void showDatePicker(final CallbackContext callbackContext) {
      final Context currentCtx = cordova.getActivity();
      // Starts at now; only a non-empty seed replaces the date, and a seed that fails to parse is
      // logged and leaves today in place.
      Calendar c = Calendar.getInstance(); 
	      if(null != datetime&&!datetime.equals("")){
	      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				c.setTime(sdf.parse(datetime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
      }
      // Copied into final locals before the Runnable because the anonymous class can only capture
      // final values.
      final int mYear = c.get(Calendar.YEAR);
      final int mMonth = c.get(Calendar.MONTH);
      final int mDay = c.get(Calendar.DAY_OF_MONTH); 
      Runnable runnable = new Runnable() {
        public void run() {
          // Create the date picker 
          DatePickerDialog dpd = new DatePickerDialog(currentCtx, 
        		  new DatePickerDialog.OnDateSetListener() {
		          @Override
		          public void onDateSet(DatePicker view, int year, int monthOfYear,
		                  int dayOfMonth) {          
				          JSONObject userChoice = new JSONObject();
				          try {
				        	  userChoice.put("year", year);
				        	  userChoice.put("month", ++monthOfYear); // DatePicker months are 0-11
				        	  userChoice.put("day", dayOfMonth);
				          }
				          catch (JSONException jsonEx) {
				            Log.e("showDatePicker", "Got JSON Exception "+jsonEx.getMessage());
				            callbackContext.error("操作异常");
				          }
				          // The result object holds numeric year, a 1-based month and day of
				          // month.
				          callbackContext.success(userChoice);
				        }
				}, mYear, mMonth, mDay);                
        		dpd.show();
        }};
        this.cordova.getActivity().runOnUiThread(runnable);
    }

    /**
     * Shows the dateTime picker.
     */
    public synchronized void showDateTimePicker(final CallbackContext callbackContext){
        final Context currentCtx = cordova.getActivity();
        // The layout and both pickers are stored in fields here, before the runnable is posted, so
        // the listeners can read them later.
        dateTimeLayout = (LinearLayout) this.cordova.getActivity().getLayoutInflater()
        		.inflate(R.layout.datetime, null);
        datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
        timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
        Calendar calendar = Calendar.getInstance();
        if(null != datetime&&!datetime.equals("")){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
  		try {
  			calendar.setTime(sdf.parse(datetime));
  		} catch (ParseException e) {
  			e.printStackTrace();
  		}
        }
        // init sets the start date and registers this object as the date listener; because a
        // parsed seed has no time part, the time picker then starts at 00:00, while with no seed
        // it starts at the current hour and minute.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
        		calendar.get(Calendar.DAY_OF_MONTH), this);  
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));  
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));  
        timePicker.setIs24HourView(true);  
        // Time changes are reported to onTimeChanged, which recomposes the value and title as
        // onDateChanged does.
        timePicker.setOnTimeChangedListener(this);  
        Runnable runnable = new Runnable() {
            public void run() {
            	
            	// ad is created here on the UI thread and shown at once, before the user can move
            	// either picker.
            	ad = new AlertDialog.Builder(currentCtx)
		                  .setIcon(R.drawable.datetime)//设置图标  
		                  .setTitle("时间")//设置标题  
		                  .setView(dateTimeLayout)  
		                  .setPositiveButton("确定",//设置确定按钮  
		                new DialogInterface.OnClickListener(){  
		                      public void onClick(DialogInterface dialog, int whichButton) {  
		                            //回传选择时间  
		                            onDateChanged(datePicker, 0, 0, 0);
		                            callbackContext.success(chosenDateTime);  
		                      }}  
		                  ).setNegativeButton("取消",new DialogInterface.OnClickListener() {
		      			
		      			// Cancel sends nothing, so the JavaScript callback does not fire when the
		      			// dialog is dismissed this way.
		      			public void onClick(DialogInterface dialog, int which) {
		      				
		      			}
		      		}
		      			).show();

            }
        };
        this.cordova.getActivity().runOnUiThread(runnable);
    }


    /**
     * The hour and minute arguments are not used; onDateChanged reads the time picker directly.
     */
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {  
        onDateChanged(datePicker, 0, 0, 0);
    }  
  
    /**
     * The parameters are ignored (the OK button passes zeros); the date comes from datePicker, the
     * time from timePicker, and seconds are fixed at 0.
     */
    @Override
    public void onDateChanged(DatePicker view, int year,  
            int monthOfYear, int dayOfMonth) {  

        Calendar calendar = Calendar.getInstance();  
        calendar.set(datePicker.getYear(), datePicker.getMonth(),  
                datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
                timePicker.getCurrentMinute(), 0);  
        
        // For example a time of hour 9, minute 5 is formatted with the time part "09:05:00".
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");  
        DatePickerPlugin.chosenDateTime = sdf.format(calendar.getTime());  
        //设置AlertDialog的标题  
        ad.setTitle(chosenDateTime);  
    } 
  
}
