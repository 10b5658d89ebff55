/*
 * Holds the session-wide state of the sales app in one lazily created instance: the logged-in user
 * and branch, the current basket, the list filters, the print settings and the scanner
 * orientation. The private constructor first resets every field with setDefaults. It then overlays
 * whatever JSON was last stored under the TAG key in the default SharedPreferences. save writes
 * getJson back under that same key, so the key names read and written must agree. The server,
 * service and image URLs are static strings built lazily from the server name and shared by all
 * instances, and setServerName clears the derived ones so they are rebuilt.
 */
package com.pelrero.websales.app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelrero.websales.app.Config;
import com.pelrero.websales.app.WebSalesApplication;
import com.pelrero.websales.app.core.sale.Filters.ExtendedFilters;
import com.pelrero.websales.app.core.sale.Filters.JournalDocumentsFilters;
import com.pelrero.websales.app.core.sale.Filters.MyDocumentsFilters;
import com.pelrero.websales.app.core.sale.Filters.ProductFilters;
import com.pelrero.websales.app.core.sale.Filters.SiteDocumentsFilters;
import com.pelrero.websales.app.core.sale.Parameter;
import com.pelrero.websales.app.core.utils.ConnectionManager;
import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.IJsonSerializable;
import com.pelrero.websales.app.core.utils.JsonUtils;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.ui.fragment.document.DocumentListType;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class App implements IJsonSerializable {

    public final static String TAG = App.class.getSimpleName();

    /****************************************************************************
     *                            SINGLETON                                     *
     ****************************************************************************/

    private static App _app;

    /**
     * Lazily builds the single instance from the application object, and synchronized makes
     * concurrent first calls create only one. Both current overloads share the same static field,
     * so whichever runs first decides which context is used.
     */
    public synchronized static App current()
    {
        if (_app == null) {
            _app = new App(WebSalesApplication.getInstance());
        }
        return _app;
    }

    private App(Context context)
    {
        // Defaults come first so that, when a JSONException stops the restore part way, the fields
        // after the failing one keep their default values.
        setDefaults();
        // Only the application context is kept, and save later uses it to reach the same
        // preferences file.
        this._context = context.getApplicationContext();
        //read json from shared prefs
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            String data = sharedPref.getString(TAG, "");
            JSONObject json;
            // Nothing stored yet, or an empty string left by a failed toString, is read as an
            // empty object.
            if (TextUtils.isEmpty(data)) {
                json = new JSONObject();
            }
            else {
                json = new JSONObject(data);
            }
            _branch = JsonUtils.getObject(json, JSON_BRANCH, new IJsonCreator<Branch>() {
                @Override
                public Branch create(JSONObject in) throws JSONException {
                    // An empty stored object becomes null, which keeps isLoggedIn false;
                    // Branch(JSONObject) itself needs both the id and name keys and would throw
                    // without them.
                    return in.length() == 0 ? null : new Branch(in);
                }
            });
            _user = JsonUtils.getObject(json, JSON_USER, new IJsonCreator<User>() {
                @Override
                public User create(JSONObject in) throws JSONException {
                    return in.length() == 0 ? null : new User(in);
                }
            });
            // Basket.newInstance swallows its own JSONException and returns null, so a malformed
            // basket leaves no basket without aborting the rest of the restore.
            _basket = JsonUtils.getObject(json, JSON_BASKET, new IJsonCreator<Basket>() {
                @Override
                public Basket create(JSONObject in) throws JSONException {
                    return Basket.newInstance(in);
                }
            });
            _productFilters = JsonUtils.getObject(json, JSON_PRODUCT_FILTERS, new IJsonCreator<ProductFilters>() {
                @Override
                public ProductFilters create(JSONObject in) throws JSONException {
                    return new ProductFilters(in);
                }
            });
            _printSettings = JsonUtils.getObject(json, JSON_PRINT_SETTINGS, new IJsonCreator<PrintSettings>() {
                @Override
                public PrintSettings create(JSONObject in) throws JSONException {
                    return new PrintSettings(in);
                }
            });
            // optBoolean falls back to the current value, false after setDefaults, when the key is
            // missing or not a boolean.
            _isPortrait = json.optBoolean(JSON_SCANNER_ORIENTATION, _isPortrait);
            _myDocumentsFilters = JsonUtils.getObject(json, JSON_MY_FILTERS, new IJsonCreator<MyDocumentsFilters>() {
                @Override
                public MyDocumentsFilters create(JSONObject in) throws JSONException {
                    return new MyDocumentsFilters(in);
                }
            });
            _siteDocumentsFilters = JsonUtils.getObject(json, JSON_SITE_FILTERS, new IJsonCreator<SiteDocumentsFilters>() {
                @Override
                public SiteDocumentsFilters create(JSONObject in) throws JSONException {
                    return new SiteDocumentsFilters(in);
                }
            });
            _journalFilters = JsonUtils.getObject(json, JSON_JOURNAL_FILTERS, new IJsonCreator<JournalDocumentsFilters>() {
                @Override
                public JournalDocumentsFilters create(JSONObject in) throws JSONException {
                    return new JournalDocumentsFilters(in);
                }
            });
        }
        catch (JSONException e) {
            // A failed parse is only logged, and the instance is still returned with whatever was
            // restored before the failure.
            Ln.e(TAG, e.toString());
        }
    }

    /**
     * Same lazy creation with a caller-supplied context; once an instance exists the argument is
     * ignored.
     */
    public synchronized static App current(Context context)
    {
        if (_app == null) {
            _app = new App(context);
        }
        return _app;
    }

    /****************************************************************************
     *                            HELPERS                                       *
     ****************************************************************************/

    private static String _serverName = "";

    public void setServerName(String server){
        this._serverName = "http://" + server;
        this._serviceUrl = "";
        this._serviceImageUrl = "";
    }

    /**
     * Falls back to ConnectionManager's server while nothing has been set, and the result is
     * cached in the static field.
     */
    public static String getServerName(){
        if (TextUtils.isEmpty(_serverName)){
            _serverName = "http://" + ConnectionManager.getServer();
        }
        return _serverName;
    }

    public static String[] getServersList(){
        return Config.REMOTE_SERVERS;
    }

    private static String _serviceUrl = "";

    /**
     * Rebuilt from getServerName only while empty, so it follows a server change only after
     * setServerName or setDefaults has cleared it.
     */
    public static String getServiceUrl(){
        if (TextUtils.isEmpty(_serviceUrl)){
            _serviceUrl = getServerName() + "/public/mobile/service.ashx" ;
        }
        return _serviceUrl;
    }

    private static String _serviceImageUrl = "";

    /**
     * Builds the request for the medium product image. The image base URL is cached in the same
     * static field getImageLargeUrl uses, and any exception yields an empty string.
     */
    public static String getImageSmallUrl(String productId) {
        String url = "";
        try {
            if (TextUtils.isEmpty(_serviceImageUrl)){
                _serviceImageUrl = getServerName() + "/public/mobile/image.ashx" ;
            }
            url = _serviceImageUrl + "?cmd=GET_PRODUCT_MEDIUM&p=" +  productId;
        }
        catch (Throwable e){
        }
        return url;
    }

    /**
     * Same as getImageSmallUrl but uses the large-image command; a null productId becomes the text
     * "null" in the query.
     */
    public static String getImageLargeUrl(String productId) {
        String url = "";
        try {
            if (TextUtils.isEmpty(_serviceImageUrl)){
                _serviceImageUrl = getServerName() + "/public/mobile/image.ashx" ;
            }
            url = _serviceImageUrl + "?cmd=GET_PRODUCT_LARGE&p=" +  productId;
        }
        catch (Throwable e){
        }
        return url;
    }

    /**
     * Returns the description of the first interface, other than one named p2p0, that has a
     * non-loopback address, walking interfaces in the order NetworkInterface reports them. It
     * returns an empty string when none qualifies or when enumeration fails.
     */
    public static String getNetworkInterfaceSummary() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                if (!TextUtils.equals(intf.getName(), "p2p0")) {
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            return intf.toString();
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            Ln.e("IP Address", ex.toString());
        }
        return "";
    }

    /****************************************************************************
     *                            PROPERTIES                                    *
     ****************************************************************************/

    // will not be saved to json
    private transient Context _context;

    /**
     * User and branch are both persisted under their keys, and together they decide isLoggedIn.
     */
    private User _user;
    private static final String JSON_USER = "user";
    public User getUser() {
        return this._user;
    }
    public App setUser(User user) {
        this._user = user;
        return this;
    }

    private Branch _branch;
    private static final String JSON_BRANCH = "branch";
    public Branch getBranch() {
        return this._branch;
    }
    public App setBranch(Branch branch) {
        this._branch = branch;
        return this;
    }

    /**
     * Created fresh by setDefaults and never written to JSON, so cached values last only until the
     * next reset or restart.
     */
    private CacheStorage _cache;
    public CacheStorage getCache() {
        return this._cache;
    }

    private Basket _basket;
    private static final String JSON_BASKET = "basket";
    public Basket getBasket() {
        return this._basket;
    }
    public App setBasket(Basket doc) {
        this._basket = doc;
        return this;
    }

    private ProductFilters _productFilters;
    private static final String JSON_PRODUCT_FILTERS = "product_filters";

    /**
     * The lazy fallback covers a null passed to setProductFilters, so callers always get an
     * object.
     */
    @NonNull
    public ProductFilters getProductFilter() {
        if (_productFilters == null) {
            _productFilters = new ProductFilters();
        }
        return _productFilters;
    }

    private ExtendedFilters _extendedFilters;
    @NonNull
    public ExtendedFilters getExtendedFilters() {
        if (_extendedFilters == null) {
            _extendedFilters = new ExtendedFilters();
        }
        return _extendedFilters;
    }

    private MyDocumentsFilters _myDocumentsFilters;
    private static final String JSON_MY_FILTERS = "my_filters";

    @NonNull
    public MyDocumentsFilters getMyDocumentsFilter() {

        if (_myDocumentsFilters == null) {
            _myDocumentsFilters = new MyDocumentsFilters();
        }
        return _myDocumentsFilters;
    }

    private SiteDocumentsFilters _siteDocumentsFilters;
    private static final String JSON_SITE_FILTERS = "site_filters";

    @NonNull
    public SiteDocumentsFilters getSiteDocumentsFilter() {
        if (_siteDocumentsFilters == null) {
            _siteDocumentsFilters = new SiteDocumentsFilters();
        }
        return _siteDocumentsFilters;
    }

    private JournalDocumentsFilters _journalFilters;
    private static final String JSON_JOURNAL_FILTERS = "journal_filters";

    @NonNull
    public JournalDocumentsFilters getJournalDocumentsFilters() {
        if (_journalFilters == null) {
            _journalFilters = new JournalDocumentsFilters();
        }
        // When the branchId parameter's key equals this fixed constant, it is replaced with the
        // current branch's id and name. That step reads the branch through App.current(), so a
        // branch must be set before it runs.
        if (TextUtils.equals(_journalFilters.getParameter("branchId").Key, "00000000000000000000000000000000")) {
            _journalFilters.setParameter("branchId", new Parameter(App.current().getBranch().getId(), App.current().getBranch().getName()));
        }
        return _journalFilters;
    }

    public void setProductFilters(ProductFilters filter) {
        this._productFilters = filter;
    }

    public void setExtendedFilters(ExtendedFilters filter) {
        this._extendedFilters = filter;
    }

    public void setMyDocumentsFilters(MyDocumentsFilters filter) {
        this._myDocumentsFilters = filter;
    }

    public void setSiteDocumentsFilters(SiteDocumentsFilters filter) {
        this._siteDocumentsFilters = filter;
    }

    public void setJournalDocumentsFilters(JournalDocumentsFilters filter) {
        this._journalFilters = filter;
    }

    private PrintSettings _printSettings;
    private static final String JSON_PRINT_SETTINGS = "print";

    @NonNull
    public PrintSettings getPrintSettings() {
        if (_printSettings == null) {
            _printSettings = new PrintSettings();
        }
        return _printSettings;
    }

    private boolean _isPortrait; // orientation of scanner
    private static final String JSON_SCANNER_ORIENTATION = "scanner_orientation";

    public boolean getPortraitOrientation() {
        return _isPortrait;
    }

    /**
     * Both user and branch must be present; restoring an empty stored object for either leaves it
     * null and the session logged out.
     */
    public boolean isLoggedIn(){
        return this._user != null && this._branch != null;
    }


    /**
     * Kept only in memory; 5 is the starting capacity, not a limit.
     */
    private List<String> _compareCodes;

    @NonNull
    public List<String> getCompareCodes() {
        if (_compareCodes == null) {
            _compareCodes = new  ArrayList<String>(5);
        }
        return _compareCodes;
    }

    public App setPortrait(boolean isPortrait) {
        this._isPortrait = isPortrait;
        return this;
    }

    /**
     * Not persisted, so each new instance starts at MY_DOCUMENTS through setDefaults.
     */
    private DocumentListType _documentsListType;

    public DocumentListType getDocumentsListType() {
        return _documentsListType;
    }

    public void setDocumentsListType(DocumentListType documentsListType) {
        _documentsListType = documentsListType;
    }

    /****************************************************************************
     *                            INIT                                          *
     ****************************************************************************/
    public App setDefaults(){
        // Resets every instance field and the static service URL, but not the server name or image
        // URL. The constructor relies on this running before the JSON restore.
        _user = null;
        _branch = null;
        _basket = null;
        _productFilters = new ProductFilters();
        _extendedFilters = new ExtendedFilters();
        _myDocumentsFilters = new MyDocumentsFilters();
        _siteDocumentsFilters = new SiteDocumentsFilters();
        _journalFilters = new JournalDocumentsFilters();
        _printSettings  = new PrintSettings();
        _isPortrait = false;
        _cache = new CacheStorage();
        _compareCodes = new ArrayList<String>(5);
        _serviceUrl = "";
        _documentsListType = DocumentListType.MY_DOCUMENTS;
        return this;
    }

    /****************************************************************************
     *                            JSON                                          *
     ****************************************************************************/

    public void save(){

        // apply writes asynchronously. The stored string is toString's output, which is empty if
        // building the JSON fails, and an empty value restores as defaults next time.
        Context appContext = this._context.getApplicationContext();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        sharedPref.edit()
                .putString(TAG, this.toString())
                .apply();
    }

    @Override
    public String toString()
    {
        String str = "";
        try{
            str = getJson().toString();
        }
        catch(JSONException e){
        }
        return str;
    }

    @Override
    public JSONObject getJson() throws JSONException {
        // Writes nine keys. Extended filters, cache, compare codes and list type are left out and
        // come back from defaults on the next start. The key names must match those read in the
        // constructor.
        return  new JSONObject()
                .put(JSON_BRANCH, JsonUtils.getJson(_branch))
                .put(JSON_USER, JsonUtils.getJson(_user))
                .put(JSON_BASKET, JsonUtils.getJson(_basket))
                .put(JSON_PRODUCT_FILTERS, JsonUtils.getJson(_productFilters))
                .put(JSON_MY_FILTERS, JsonUtils.getJson(_myDocumentsFilters))
                .put(JSON_SITE_FILTERS, JsonUtils.getJson(_siteDocumentsFilters))
                .put(JSON_JOURNAL_FILTERS, JsonUtils.getJson(_journalFilters))
                .put(JSON_PRINT_SETTINGS, JsonUtils.getJson(_printSettings))
                .put(JSON_SCANNER_ORIENTATION, _isPortrait);
    }
}
