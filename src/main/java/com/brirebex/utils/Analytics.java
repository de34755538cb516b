/*
 * Sends analytics and crash-reporting calls to Firebase Analytics, Amplitude and Crashlytics,
 * including its Answers events, through static helpers. Callers pass an event name plus
 * alternating key/value strings. logEvent, logError and logException forward these to each
 * backend, and the backends turn values into numbers where they parse. The Firebase instance is
 * shared static state set by either initFirebase overload; Firebase events are dropped until one
 * of them has run. Most backend calls catch their own exceptions and only print the stack trace,
 * so a missing or failing backend does not stop the caller.
 */
package com.brirebex.utils;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.regex.Pattern;

public final class Analytics
{

    /**
     * Compiled on first use in logFirebaseEvent and reused by later calls; matches each run of
     * characters other than ASCII letters, digits and underscore.
     */
    static Pattern eventNamePattern;

    /**
     * Null until an initFirebase overload runs; logFirebaseEvent and setActiveUser check it before
     * use.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    /**
     * Variant for callers without an Activity; it takes the context from UtilsApplication.
     */
    public static void initFirebase()
    {
        firebaseAnalytics=FirebaseAnalytics.getInstance(UtilsApplication.getAppContext());
    }

    public static void setCrashlyticsBoolean(String key, boolean value)
    {
        try
        {
            // Class.forName throws if the Crashlytics class is absent at runtime, which sends
            // control to the catch instead of the static call.
            Class.forName("com.crashlytics.android.Crashlytics");
            if(com.crashlytics.android.Crashlytics.getInstance()!=null)
            {
                com.crashlytics.android.Crashlytics.setBool(key, value);
            }
        }
        catch(Exception e)
        {
            // ignore
            e.printStackTrace();
        }
    }

    /**
     * BaseActivity.onCreate calls this for every created activity, so the shared instance is
     * replaced each time.
     */
    public static void initFirebase(Activity activity)
    {
        firebaseAnalytics=FirebaseAnalytics.getInstance(activity);
    }

    public static void logErrorMessage(String name, String message)
    {
        Analytics.logToCrashlytics(Log.ERROR, name, message);
    }

    public static void logDebug(String name, String message)
    {
        Analytics.logToCrashlytics(Log.DEBUG, name, message);
    }

    public static void logInfo(String name, String message)
    {
        Analytics.logToCrashlytics(Log.INFO, name, message);
    }

    public static void logWarning(String name, String message)
    {
        Analytics.logToCrashlytics(Log.WARN, name, message);
    }

    /**
     * Writes a line to the Crashlytics log at the given android.util.Log priority. A null message
     * becomes the text "null", and any exception thrown here is printed and ignored.
     */
    public static void logToCrashlytics(int errorLevel, String errorClass, String message)
    {
        try
        {
            if(message==null){message="null";}
            com.crashlytics.android.Crashlytics.getInstance().core.log(errorLevel, errorClass, message);
        }
        catch(Exception e)
        {
            // ignore
            e.printStackTrace();
        }
    }

    /**
     * Records the throwable as a non-fatal in Crashlytics, then logs its class and message as an
     * ERROR line and prints its stack trace.
     */
    public static void logThrowable(String tag, Throwable throwable)
    {
        try
        {
            // network errors are skipped entirely while offline
            if(isNetworkError(throwable) && !com.brirebex.receiver.NetworkMonitor.isConnected()) return;
            com.crashlytics.android.Crashlytics.getInstance().core.logException(throwable);
        }
        catch(Exception e)
        {
            // ignore
            e.printStackTrace();
        }
        // Still runs when the Crashlytics call above threw, because that exception is caught; only
        // the offline network-error return skips this line and the stack trace.
        logToCrashlytics(Log.ERROR, tag, throwable.getClass()+"/"+throwable.getMessage());
        throwable.printStackTrace();
    }

    /**
     * Classifies by substring of the fully qualified class name, so any class whose name contains
     * "ssl" or "SSL" counts, e.g. javax.net.ssl.SSLHandshakeException.
     */
    private static boolean isNetworkError(Throwable throwable)
    {
        String exceptionName=throwable.getClass().getName();
        return exceptionName.contains("UnknownHost")
        || exceptionName.contains("GaiException")
        || exceptionName.contains("java.net.ConnectException")
        || exceptionName.contains("SocketTimeout")
        || exceptionName.contains("ssl")
        || exceptionName.contains("SSL");
    }

    /**
     * Sends one error to three backends: Amplitude under the caller's name, Firebase under the
     * fixed event se_err with the name as a parameter, and the Crashlytics log at ERROR level with
     * errorClass as the tag.
     */
    public static void logError(String name, String message, String errorClass)
    {
        if(message==null){message="null";}
        Analytics.logAmplitudeEvent(name, "message", message, "errorClass", errorClass);
        Analytics.logFirebaseEvent("se_err", "name", name, "message", message, "errorClass", errorClass);
        Analytics.logErrorMessage(errorClass, name+", "+message);
    }

    /**
     * A null subject drops the report entirely. Otherwise the throwable goes to Amplitude with its
     * full stack trace, to Firebase as se_ex without it, and then to Crashlytics through
     * logThrowable.
     */
    public static void logException(String subject, Throwable throwable)
    {
        if(subject==null){return;}
        String exception=throwable.toString();
        if(exception==null){exception="null";}
        String errorClass="Exception";
        String type=throwable.getClass().getName();
        if(type==null){type="null";}
        String exceptionMessage=throwable.getMessage();
        if(exceptionMessage==null){exceptionMessage="null";}
        // The anonymous object turns the stack trace into a string by printing it to a PrintWriter
        // over a StringWriter.
        Analytics.logAmplitudeEvent(subject, "exception", exception, "errorClass", errorClass, "type", type, "exception message", exceptionMessage, "stacktrace", (new Object(){public String get(Throwable ex){StringWriter sw=new StringWriter();PrintWriter pw=new PrintWriter(sw);ex.printStackTrace(pw);return sw.toString();}}).get(throwable));
        Analytics.logFirebaseEvent("se_ex", "name", subject, "exception", exception, "errorClass", errorClass, "type", type, "exception message", exceptionMessage);
        Analytics.logThrowable(subject, throwable);
    }

    /**
     * Stored as the Amplitude user property _Installed_time. Unlike the event helpers, this does
     * not catch exceptions from Amplitude, so they reach the caller.
     */
    public static void setInstalledTime(long installedTime)
    {
        com.amplitude.api.Identify installTime=new com.amplitude.api.Identify().set("_Installed_time",installedTime);
        com.amplitude.api.Amplitude.getInstance().identify(installTime);
    }

    public static void setAmplitudeUserProperty(String property, String value)
    {
        com.amplitude.api.Identify amplProperty=new com.amplitude.api.Identify().set(property, value);
        com.amplitude.api.Amplitude.getInstance().identify(amplProperty);
    }

    /**
     * Takes a name plus alternating key/value strings, e.g. logEvent("buy", "item", "42").
     * Firebase is skipped for the name "counter". Answers and Amplitude get every event, and the
     * Crashlytics log gets a one-line summary.
     */
    public static void logEvent(String name, String... parameters)
    {
        if(!name.equals("counter")) Analytics.logFirebaseEvent(name, parameters);
        Analytics.logAnswersEvent(name, parameters);
        logAmplitudeEvent(name, parameters);

        // Crashlytics
        StringBuilder paramString=new StringBuilder(256);
        // The i+1 < length test stops before a trailing key that has no value, and each key and
        // value is cut to 1024 characters. Pairs are appended with no separator, so
        // ("a","1","b","2") gives "a = 1b = 2".
        for(int i=0; i+1 < parameters.length; i+=2)
        {
            paramString.append(parameters[i]==null ? "null" : parameters[i].length() > 1024 ? parameters[i].substring(0, 1024) : parameters[i]);
            paramString.append(" = ");
            paramString.append(parameters[i+1]==null ? "null" : parameters[i+1].length() > 1024 ? parameters[i+1].substring(0, 1024) : parameters[i+1]);
        }
        Analytics.logToCrashlytics(Log.INFO, name, paramString.toString());
    }

    /**
     * Marks the user as active in Amplitude, and in Firebase once it is initialized.
     */
    public static void setActiveUser()
    {
        try
        {
            if(firebaseAnalytics!=null) {
                firebaseAnalytics.setUserProperty("active_user", "true");
            }
            com.amplitude.api.Identify property=new com.amplitude.api.Identify().set("active_user", "true");
            com.amplitude.api.Amplitude.getInstance().identify(property);
        }
        catch(Exception e)
        {
            // ignore
            e.printStackTrace();
        }
    }

    // Crashlytics
    public static void logAnswersEvent(String name, String... parameters)
    {
        try{
            // Answers events are not sent below Gingerbread.
            if(AndroidUtils.isSdkBelow(Build.VERSION_CODES.GINGERBREAD))
            {
                return;
            }

            // Each value is tried as an Integer, then as a Float, and otherwise kept as a string,
            // so "42" becomes 42, "1.5" becomes 1.5f and "abc" stays text.
            com.crashlytics.android.answers.CustomEvent event=new com.crashlytics.android.answers.CustomEvent(name);
            for(int i=0; i < parameters.length; i+=2)
            {
                try
                {
                    event.putCustomAttribute(parameters[i], Integer.valueOf(parameters[i+1]));

                }
                catch(NumberFormatException e)
                {
                    try
                    {
                        event.putCustomAttribute(parameters[i], Float.valueOf(parameters[i+1]));
                    }
                    catch(NumberFormatException e2)
                    {
                        event.putCustomAttribute(parameters[i], parameters[i+1]);
                    }
                }
            }
            com.crashlytics.android.answers.Answers.getInstance().logCustom(event);
        }
        catch(Exception e)
        {
            // ignore
            e.printStackTrace();
        }
    }

    // Firebase
    private static void logFirebaseEvent(String name, String... parameters)
    {
        if(eventNamePattern==null)
        {
            eventNamePattern=Pattern.compile("[^a-zA-Z0-9_]+");
        }
        try
        {
            if(firebaseAnalytics==null)
            {
                return;
            }
            Bundle bundle=new Bundle();
            // Numeric values go in as floats with their keys uncut. Any other value is stored as a
            // string, with the key cut to 40 characters and the value to 100.
            for(int i=0; i < parameters.length; i+=2)
            {
                try
                {
                    bundle.putFloat(parameters[i], Float.valueOf(parameters[i+1]));

                }
                catch(NumberFormatException e)
                {
                    bundle.putString(parameters[i].substring(0, Math.min(40, parameters[i].length())), parameters[i+1].substring(0, Math.min(100, parameters[i+1].length())));
                }
            }
            // Normalizes the event name: each run of other characters becomes one underscore, the
            // se_ prefix is added if missing, and the result is cut to 32 characters. For example,
            // "App start!" becomes "se_App_start_".
            name=eventNamePattern.matcher(name).replaceAll("_");
            if(!name.startsWith("se_"))
            {
                name="se_"+name;
            }
            if(name.length() > 32)
            {
                name=name.substring(0, 32);
            }
            firebaseAnalytics.logEvent(name, bundle);
        }
        catch(Exception e)
        {
            // ignore
            e.printStackTrace();
        }
    }

    // Amplitude
    private static void logAmplitudeEvent(String name, String... parameters)
    {
        try
        {
            // Amplitude events are sent only from Gingerbread up, and their parameters become a
            // JSON object through JsonParams.
            if(AndroidUtils.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD))
            {
                if(parameters.length==0){com.amplitude.api.Amplitude.getInstance().logEvent(name, JsonParams.toJsonParams(parameters));}
                else{com.amplitude.api.Amplitude.getInstance().logEvent(name, JsonParams.toJsonParams(parameters));}
            }
        }
        catch(Exception e)
        {
            // ignore
            e.printStackTrace();
        }
    }

    /**
     * Asks Amplitude to upload its queued events now; exceptions are not caught here.
     */
    public static void uploadAmplitudeEvents()
    {
        com.amplitude.api.AmplitudeClient client=com.amplitude.api.Amplitude.getInstance();
        client.uploadEvents();
    }

    // reads the logcat dump, dropping the oldest output once it exceeds 2,000,000 characters
    public static StringBuilder readLogcat(String separator)
    {
        StringBuilder stringBuilder=new StringBuilder();
        try
        {
            // logcat -d dumps the current log and exits, so the read loop ends when the stream
            // does.
            Process process=Runtime.getRuntime().exec("logcat -d");
            BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while((line=bufferedReader.readLine()) != null)
            {
                stringBuilder.append(line).append(separator);
                // Each line and its separator are appended before the check, and trimming 100,000
                // characters from the front keeps the buffer near 2,000,000.
                if(stringBuilder.length() > 2000000)
                {
                    stringBuilder.delete(0, 100000);
                }
            }
        }
        catch(Exception e)
        {
            // On failure, whatever was read so far is still returned.
            Analytics.logException("ex_reading_cat", e);
        }
        return stringBuilder;
    }
}
