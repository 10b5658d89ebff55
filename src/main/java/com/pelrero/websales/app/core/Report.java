/*
 * Builds an error report from a message, the app environment, extra dump values, the current time,
 * the device and a network summary, then hands it to ReportService. sendReport fills the fields
 * one setter at a time. Each setter turns its input into display text, and failures inside setters
 * are caught and written into the text instead of thrown. The same object also travels through a
 * Parcel, where the read order in the private constructor must match writeToParcel exactly. It
 * also converts to and from JSON with Gson, using the underscore field names as keys.
 */
package com.pelrero.websales.app.core;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelrero.websales.app.ReportService;
import com.pelrero.websales.app.core.utils.DateUtils;
import com.pelrero.websales.app.core.utils.Ln;
import com.google.gson.Gson;

import java.util.Date;

public class Report implements Parcelable {
    public static final String ERROR_REPORT_HEADER = "Android: error report";
    public static final String BACK_REPORT_HEADER = "Android: back report";
    /**
     * Used for user and branch as "name (id)", e.g. a branch named "Main" with id 12 becomes "Main
     * (12)".
     */
    private static final String KEY_VALUE_TEMPLATE = "%s (%s)";
    private static final String ENV_TEMPLATE = "Environment: %s";
    private static final String DUMP_TEMPLATE = "Dump: %s";
    private static final String EMPTY = "";

    private int _id;
    private String _user;
    private String _branch;
    /**
     * These text fields start as the empty string, so a report built by setters never holds null
     * here unless a setter or the Parcel supplies it; _user, _branch and _time stay null until
     * set.
     */
    private String _header = EMPTY;
    private String _message = EMPTY;
    private String _env = EMPTY;
    private String _dump = EMPTY;
    private String _time;
    private String _ip = EMPTY;
    private String _device = EMPTY;


    public Report() {
        //#DO NOTHING
    }

    /**
     * Gson matches JSON keys to field names, so the input needs keys like "_message", as produced
     * by toJson; keys that are absent keep the defaults set by the no-arg constructor.
     */
    public static Report newInstance(String aJson) {
        Gson gson = new Gson();
        return gson.fromJson(aJson, Report.class);
    }

    /**
     * A String message is used as is, and any other object is serialized to JSON; the trailing
     * varargs go to setDump.
     */
    public static void sendReport(Context context, Object aMessage, Object... aDump) {
        String msg;
        if (aMessage instanceof String) {
            msg = (String) aMessage;
        } else {
            Gson gson = new Gson();
            msg = gson.toJson(aMessage);
        }
        Report report = new Report();
        report.setHeader(ERROR_REPORT_HEADER);
        report.setMessage(msg);
        report.setEnv(App.current());
        report.setDump(aDump);
        report.setCurrentDateTime();
        report.setCurrentDevice();
        report.setIP(App.getNetworkInterfaceSummary());
        // User and branch are read in a try so that a failure here still sends the report, with
        // _user and _branch left null.
        try {
            report.setUser(App.current().getUser());
            report.setBranch(App.current().getBranch());
        } catch (Exception ex) {
        }
        ReportService.report(context, report);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one without the other
     * scrambles every field after the change.
     */
    private Report(Parcel in) {
        _id = in.readInt();
        _user = in.readString();
        _branch = in.readString();
        _header = in.readString();
        _message = in.readString();
        _env = in.readString();
        _dump = in.readString();
        _time = in.readString();
        _ip = in.readString();
        _device = in.readString();
    }

    public int getId() {
        return _id;
    }

    public void setId(int aValue) {
        _id = aValue;
    }

    public String getUser() {
        return _user;
    }

    public void setUser(User aValue) {
        // Dereferences aValue, so a null user throws; sendReport catches that.
        _user = String.format(KEY_VALUE_TEMPLATE, aValue.getName(), aValue.getId());
    }

    public String getBranch() {
        return _branch;
    }

    public void setBranch(Branch aValue) {
        _branch = String.format(KEY_VALUE_TEMPLATE, aValue.getName(), aValue.getId());
    }

    public String getHeader() {
        return _header;
    }

    public void setHeader(String aValue) {
        _header = aValue;
    }

    public String getMessage() {
        return _message;
    }

    public void setMessage(String aValue) {
        _message = aValue;
    }

    public String getEnv() {
        // Returns empty instead of null, which can arrive through the Parcel or JSON.
        return _env == null ? EMPTY : _env;
    }

    /**
     * Null gives "Environment: null" and a successful serialization stores the raw JSON without
     * the prefix. A serialization failure gives "Environment: " followed by the stack trace.
     */
    public void setEnv(Object aValue) {
        try {
            if (aValue == null) {
                _env = String.format(ENV_TEMPLATE, "null");
            } else {
                Gson gson = new Gson();
                _env = gson.toJson(aValue);
            }
        } catch (Exception ex) {
            _env = String.format(ENV_TEMPLATE, Ln.getFullStackTrace(ex));
        }
    }

    public String getDump() {
        return _dump == null ? EMPTY : _dump;
    }

    /**
     * Each Throwable adds its full stack trace, and each other non-null value adds "SimpleName:
     * json". Every entry ends in <br/>, and nulls are skipped. Example: ("abc", 5) gives String:
     * "abc"<br/>Integer: 5<br/>. No varargs gives "", and a null array gives "Dump: null". Any
     * exception discards what was gathered and stores "Dump: " plus the trace.
     */
    public void setDump(Object... aValues) {
        try {
            if (aValues == null) {
                _dump = String.format(DUMP_TEMPLATE, "null");
            } else {
                Gson gson = new Gson();
                _dump = EMPTY;
                for (Object value : aValues) {
                    if (value instanceof Throwable) {
                        _dump = _dump + String.format("%s<br/>", Ln.getFullStackTrace((Throwable) value));
                    } else {
                        if (value == null) {
                        } else {
                            _dump = _dump + String.format("%s: %s<br/>", value.getClass().getSimpleName(), gson.toJson(value));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            _dump = String.format(DUMP_TEMPLATE, Ln.getFullStackTrace(ex));
        }
    }

    public String getTime() {
        return _time;
    }

    public void setCurrentDateTime() {
        _time = DateUtils.toDateTimeString(new Date());
    }

    public String getIP() {
        return _ip;
    }

    public void setIP(String aAddress) {
        _ip = aAddress;
    }

    public String getDevice() {
        return _device;
    }

    /**
     * If reading the build fields fails, _device keeps its earlier value, empty by default.
     */
    public void setCurrentDevice() {
        try {
            _device = String.format("%s %s %s %s (SDK:%s)",
                    Build.MANUFACTURER, Build.MODEL, Build.VERSION.CODENAME, Build.VERSION.RELEASE,
                    Integer.toString(Build.VERSION.SDK_INT));
        } catch (Exception e) {
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(_id);
        out.writeString(_user);
        out.writeString(_branch);
        out.writeString(_header);
        out.writeString(_message);
        out.writeString(_env);
        out.writeString(_dump);
        out.writeString(_time);
        out.writeString(_ip);
        out.writeString(_device);
    }

    public static final Parcelable.Creator<Report> CREATOR =
            new Parcelable.Creator<Report>() {
                @Override
                public Report createFromParcel(Parcel in) {
                    return new Report(in);
                }

                @Override
                public Report[] newArray(int size) {
                    return new Report[size];
                }
            };

    /**
     * Produces the key layout that newInstance reads back.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
