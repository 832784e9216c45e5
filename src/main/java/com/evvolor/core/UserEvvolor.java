/*
 * Keeps a single process-wide user profile and persists it as JSON through Gson. getInstance
 * creates it lazily with double-checked locking: it first tries to restore the stored JSON and
 * otherwise builds a default object through init(). Each setter changes one field and raises the
 * dirty flag. saveToCache, holding the instance's monitor, serializes the object, stores it,
 * clears the flag and posts the object to its LiveData so observers see the change. Week start,
 * age and days since registration are recomputed from the stored fields on every call.
 */
package com.evvolor.core;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.segment.analytics.Traits;
import com.evvolor.analytics.segment.Segment;
import com.evvolor.core.utils.Utils;
import com.evvolor.encryption.DataConverter;
import com.evvolor.logger.Logger;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Process-wide user profile, stored as one JSON string under the "UserEvvolor" key in the obscured
 * preferences. Every setter marks the object dirty, and saveToCache() writes only when something
 * changed.
 */
public class UserEvvolor {
  /**
   * Volatile so that the unlocked null check in getInstance sees an object fully built by another
   * thread, not a half-published reference.
   */
  private static volatile UserEvvolor sInstance;
  @SerializedName("fNameUser") private String fNameUser;
  @SerializedName("lNameUser") private String lNameUser;
  @SerializedName("birthDateUser") private String birthDateUser;
  @SerializedName("id") private String id;
  @SerializedName("email") private String email;
  @SerializedName("phoneUser") private String phoneUser;
  @SerializedName("countryPhoneUser") private String countryPhoneUser;
  @SerializedName("token") private String token;
  @SerializedName("dateRegisDate") private String dateRegisDate;
  /**
   * These initializers give a freshly constructed object a weight of 70 and a waist of 100 until
   * setWeightUser or setWaistUser replaces them.
   */
  @SerializedName("weightUser") private float weightUser = 70;
  @SerializedName("waistUser") private float waistUser = 100;
  @SerializedName("initial_weight") private float initialWeight;
  @SerializedName("initial_waist") private float initialWaist;
  @SerializedName("heightUser") private float heightUser = 0;
  @SerializedName("zipCode") private String zipCode;
  @SerializedName("lastSyncDate") private String lastSyncDate;
  @SerializedName("last_saved_filtered_segments") private String lastSavedFilteredSegments;
  @SerializedName("countryZoneForStartWeek") private int countryZoneForStartWeek = 0;
  @SerializedName("unitsForUser") private int unitsForUser = 1;
  @SerializedName("bgmUnitsForUser") private int bgmUnitsForUser = 1;
  /**
   * Starts at -1 and keeps that value until setBgmRangeIndex stores an index.
   */
  @SerializedName("bgmRangeIndex") private int bgmRangeIndex = -1;
  @SerializedName("languageForUser") private int languageForUser = 0;
  /**
   * Gson skips transient fields, so this LiveData never enters the stored JSON; restoreFromCache
   * and init each attach a new one.
   */
  @Nullable private transient MutableLiveData<UserEvvolor> userEvvolorLiveData;
  @SerializedName("time_Zone") private String time_Zone;
  @SerializedName("NewUser") private Boolean NewUser = true;
  @SerializedName("acc_code") private String accessCode;
  @SerializedName("apns_token") private String apns_token;
  @SerializedName("apns_sand_box") private int apns_sand_box;

  @SerializedName("qa") private Boolean isQA;
  @SerializedName("iso_start_date") private int iso_start_date;
  @SerializedName("default_presentaion") private String default_presentaion;
  @SerializedName("token_expiration") private String token_expiration;
  @SerializedName("persona") private int persona;
  @SerializedName("lates_sync_date") private String lates_sync_date;
  @SerializedName("isNew") private int isNew;
  @SerializedName("gender") private int gender;
  @SerializedName("pd_score") private int pd_score;
  @SerializedName("bmi") private float bmi;
  @SerializedName("bc") private int bc;
  @SerializedName("wl_lo") private double workLongitude;
  @SerializedName("wl_la") private double workLatitude;
  @SerializedName("hl_lo") private double homeLongitude;
  @SerializedName("hl_la") private double homeLatitude;
  @SerializedName("userId") private String mUserId;
  @SerializedName("start_date") private String startDate;

  /**
   * Not transient, so Gson writes it too; saveToCache clears it before serializing, so the stored
   * JSON always carries false.
   */
  private boolean dirty = false;

  /**
   * Private, so objects come only from getInstance, resetInstance and Gson restoring stored JSON.
   */
  private UserEvvolor() {
    init();
  }

  /**
   * Replaces the profile with defaults but leaves the stored preferences alone; the new object is
   * not dirty, so saveToCache writes nothing until a setter runs. LiveData handed out earlier
   * belongs to the old object and stops receiving posts.
   */
  public static synchronized void resetInstance() {
    sInstance = new UserEvvolor();
  }

  public static UserEvvolor getInstance() {
    if (sInstance == null) {
      synchronized (UserEvvolor.class) {
        // The second check inside the lock stops two threads that both saw null from restoring
        // twice.
        if (sInstance == null) {
          sInstance = restoreFromCache();
        }
        // Falls back to a default object when restoring yields no profile, so getInstance never
        // returns null.
        if (sInstance == null) {
          sInstance = new UserEvvolor();
        }
      }
    }
    return sInstance;
  }

  private static UserEvvolor restoreFromCache() {
    Log.d("UserEvvolor", "restoreFromCache start");
    String lastUpdateUserItemString =
        Core.getInstance().getObscuredSharedPreferences().getString("UserEvvolor", "");
    Gson gson = new Gson();
    UserEvvolor userEvvolor = gson.fromJson(lastUpdateUserItemString, UserEvvolor.class);
    if (userEvvolor != null) {
      // A restored profile gets LiveData already holding itself, so a new observer receives the
      // current profile at once; a default profile from init starts with empty LiveData.
      userEvvolor.userEvvolorLiveData = new MutableLiveData<>(userEvvolor);
    }
    Log.d("UserEvvolor", "restoreFromCache end");
    return userEvvolor;
  }

  public static void saveToCache() {
    Logger.d("UserEvvolor", "saveToCache");
    // Locks on the current instance, which serializes concurrent saves; setters take no lock, so a
    // setter running during toJson can change a field mid-save.
    synchronized (sInstance) {
      if (sInstance.dirty) {
        // The flag is cleared before serializing so the JSON stores false, and a setter that runs
        // after this point marks the object dirty again for the next save.
        sInstance.dirty = false;
        Gson gson = new Gson();
        String lastUpdateUserItemString = gson.toJson(sInstance);
        Core.getInstance()
            .getObscuredSharedPreferences()
            .edit()
            .putString("UserEvvolor", lastUpdateUserItemString)
            .apply();
        Logger.d("UserEvvolor", "saveToCache = true");
        // postValue hands the update to the main thread, so saveToCache can be called from a
        // background thread.
        sInstance.userEvvolorLiveData.postValue(sInstance);
      }
    }
  }

  public static LiveData<UserEvvolor> getUserEvvolorLiveData() {
    return getInstance().userEvvolorLiveData;
  }

  /**
   * Returns the same time of day moved back to the first day of its week, according to
   * getIso_start_date. Calendar numbers Sunday as 1 and Monday as 2. With ISO mode (1) and a
   * Wednesday (4), the date moves back 4 - 2 = 2 days to Monday; a Sunday moves back 6 days.
   * Otherwise, a Wednesday moves back 4 - 1 = 3 days to Sunday.
   */
  public static Date getStartWeekDate(long timeInMillis) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(timeInMillis);
    int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
    if (UserEvvolor.getInstance().getIso_start_date() == 1) { // week starts on Monday
      if (dayOfWeek == Calendar.SUNDAY) {
        cal.add(Calendar.DATE, -6);
      } else {
        cal.add(Calendar.DATE, -(dayOfWeek - 2));
      }
    } else { // week starts on Sunday
      cal.add(Calendar.DATE, -(dayOfWeek - 1));
    }
    return cal.getTime();
  }

  private void init() {
    this.fNameUser = "";
    this.lNameUser = "";
    this.birthDateUser = "";
    this.id = "";
    this.phoneUser = "";
    this.countryPhoneUser = "";
    this.token = "";
    this.email = "";
    this.dateRegisDate = null;
    this.token_expiration = "";
    // Overrides the field initializer, so a default object starts with 7, not 0.
    this.countryZoneForStartWeek = 7;
    this.startDate = null;
    // Empty until saveToCache posts the first value, so observers of a default profile see nothing
    // before the first save.
    userEvvolorLiveData = new MutableLiveData<>();
  }

  public void setIsNew(int isNew) {
    this.isNew = isNew;
    dirty = true;
  }

  public int getIsNew() {
    return isNew;
  }

  public float getWeightUser() {
    return this.weightUser;
  }

  public void setWeightUser(float weightUser) {
    this.weightUser = weightUser;
    dirty = true;
  }

  public void setPd_score(int pd_score) {
    this.pd_score = pd_score;
    dirty = true;
  }

  public int getPd_score() {
    return pd_score;
  }

  public int getGender() {
    return gender;
  }

  public void setGender(int gender) {
    this.gender = gender;
    dirty = true;
  }

  public String getLates_sync_date() {
    return lates_sync_date;
  }

  public void setLates_sync_date(String lates_sync_date) {
    this.lates_sync_date = lates_sync_date;
    dirty = true;
  }

  public float getBmi() {
    return bmi;
  }

  public void setBmi(float bmi) {
    this.bmi = bmi;
    dirty = true;
  }

  public int getIso_start_date() {
    return iso_start_date;
  }

  public void setIso_start_date(int iso_start_date) {
    this.iso_start_date = iso_start_date;
    dirty = true;
  }

  public void setDefault_presentaion(String default_presentaion) {
    this.default_presentaion = default_presentaion;
    dirty = true;
  }

  public String getDefault_presentaion() {
    return default_presentaion;
  }

  public void setToken_expiration(String token_expiration) {
    this.token_expiration = token_expiration;
    dirty = true;
  }

  public String getToken_expiration() {
    return token_expiration;
  }

  public String getEmail() {
    return this.email;
  }

  public void setEmail(String email) {
    this.email = email;
    dirty = true;
  }

  public String getToken() {
    return this.token;
  }

  public void setToken(String token) {
    this.token = token;
    dirty = true;
  }

  public String getfNameUser() {
    return this.fNameUser;
  }

  public void setfNameUser(String fNameUser) {
    this.fNameUser = fNameUser;
    dirty = true;
  }

  /** The property form (fNameUser) of getfNameUser/setfNameUser for Kotlin callers. */
  public String getFNameUser() {
    return getfNameUser();
  }

  public void setFNameUser(String fNameUser) {
    setfNameUser(fNameUser);
  }

  /**
   * A non-empty userId must be a decimal int. Integer.parseInt throws on anything else, and that
   * happens after mUserId is set but before the object is marked dirty.
   */
  public void setUserId(String userId) {
    this.mUserId = userId;
    // The logger receives the id even when it is empty, but the preference write and the identify
    // and link calls below run only for a non-empty id.
    Logger.getInstance().setUserId(userId);
    if (!TextUtils.isEmpty(userId)) {
      Core.getInstance()
          .getSharedPreferences()
          .edit()
          .putInt("USER_ID", Integer.parseInt(userId))
          .apply();
      // Without a stored env_id (-1), identify is sent with null traits, and the pilgrim handler
      // still receives -1 in the pair.
      int envId = Core.getInstance().getSharedPreferences().getInt("env_id", -1);
      Traits traits = envId != -1 ? new Traits().putValue("env_id", envId) : null;
      Segment.getNewSource().identify(userId, traits, null);
      SDKsLink.getInstance().handle("UPDATE_PILGRIM_USER", new Pair<>(userId, envId));
      SDKsLink.getInstance().handle("FIREBASE_USER_ID", userId);
    }
    dirty = true;
  }

  public String getUserId() {
    return mUserId;
  }

  public String getBirthDateUser() {
    return this.birthDateUser;
  }

  public void setBirthDateUser(String birthDateUser) {
    this.birthDateUser = birthDateUser;
    dirty = true;
  }

  public String getlNameUser() {
    return this.lNameUser;
  }

  public void setlNameUser(String lNameUser) {
    this.lNameUser = lNameUser;
    dirty = true;
  }

  public String getLNameUser() {
    return getlNameUser();
  }

  public void setLNameUser(String lNameUser) {
    setlNameUser(lNameUser);
  }

  public String getId() {
    return this.id;
  }

  public void setId(String id) {
    this.id = id;
    dirty = true;
  }

  public String getPhoneUser() {
    return this.phoneUser;
  }

  public void setPhoneUser(String phoneUser) {
    this.phoneUser = phoneUser;
    dirty = true;
  }

  public void setCountryPhoneUser(String countryPhoneUser) {
    this.countryPhoneUser = countryPhoneUser;
    dirty = true;
  }

  public String getCountryPhoneUser() {
    return this.countryPhoneUser;
  }

  /**
   * Joins the two parts with no separator, so a country part "+44" and a number "7700" give
   * "+447700".
   */
  public String getFullPhoneUser() {
    return this.countryPhoneUser + this.phoneUser;
  }

  public String getDateRegisDate() {
    return this.dateRegisDate;
  }

  public void setDateRegisDate(String dateRegisDate) {
    this.dateRegisDate = dateRegisDate;
    dirty = true;
  }

  public float getHeightUser() {
    return this.heightUser;
  }

  public float getWaistUser() {
    return this.waistUser;
  }

  public void setWaistUser(float waistUser) {
    this.waistUser = waistUser;
    dirty = true;
  }

  public void setHeightUser(float heightUser) {
    this.heightUser = heightUser;
    dirty = true;
  }

  public String getZipCode() {
    return this.zipCode;
  }

  public void setZipCode(String zipCode) {
    this.zipCode = zipCode;
    dirty = true;
  }

  public void setLastSyncDate(String lastSyncDate) {
    this.lastSyncDate = lastSyncDate;
    dirty = true;
  }

  public String getLastSyncDate() {
    return lastSyncDate;
  }

  public String getLastSavedFilteredSegments() {
    return lastSavedFilteredSegments;
  }

  public void setLastSavedFilteredSegments(String value) {
    this.lastSavedFilteredSegments = value;
    dirty = true;
  }

  public void setCountryZoneForStartWeek(int countryZoneForStartWeek) {
    this.countryZoneForStartWeek = countryZoneForStartWeek;
    dirty = true;
  }

  public int getCountryZoneForStartWeek() {
    return countryZoneForStartWeek;
  }

  public int getUnitsForUser() {
    return this.unitsForUser;
  }

  public void setUnitsForUser(int unitsForUser) {
    this.unitsForUser = unitsForUser;
    dirty = true;
  }

  public int getBgmUnitsForUser() {
    return this.bgmUnitsForUser;
  }

  public void setBgmUnitsForUser(int unitsForUser) {
    this.bgmUnitsForUser = unitsForUser;
    dirty = true;
  }

  public int getLanguageForUser() {
    return languageForUser;
  }

  public void setLanguageForUser(int languageForUser) {
    this.languageForUser = languageForUser;
    dirty = true;
  }

  public float getInitialWeight() {
    return initialWeight;
  }

  public void setInitialWeight(float weight) {
    this.initialWeight = weight;
    dirty = true;
  }

  public float getInitialWaist() {
    return initialWaist;
  }

  public void setInitialWaist(float waist) {
    this.initialWaist = waist;
    dirty = true;
  }

  public double getHomeLatitude() {
    return homeLatitude;
  }

  /**
   * Only keys present in the object are applied; a present block missing "lat" or "lon" gets NaN
   * from optDouble. The acknowledgement is sent whether or not either key exists.
   */
  public void setHomeWorkLocation(JSONObject homeWork) {
    if (homeWork.has("home")) {
      JSONObject home = homeWork.optJSONObject("home");
      setHomeLatitude(home.optDouble("lat"));
      setHomeLongitude(home.optDouble("lon"));
    }
    if (homeWork.has("work")) {
      JSONObject work = homeWork.optJSONObject("work");
      setWorkLatitude(work.optDouble("lat"));
      setWorkLongitude(work.optDouble("lon"));
    }
    HomeWorkManager.sendAcknowledgement();
    // Logs the output of DataConverter.encryptEvvolor2 over the profile id, the user id and the
    // received JSON text.
    Logger.d("???", DataConverter.encryptEvvolor2(getId(), getUserId(), homeWork.toString()));
  }

  public void setHomeLatitude(double homeLatitude) {
    this.homeLatitude = homeLatitude;
    dirty = true;
  }

  public double getHomeLongitude() {
    return homeLongitude;
  }

  public void setHomeLongitude(double homeLongitude) {
    this.homeLongitude = homeLongitude;
    dirty = true;
  }

  public double getWorkLatitude() {
    return workLatitude;
  }

  public void setWorkLatitude(double workLatitude) {
    this.workLatitude = workLatitude;
    dirty = true;
  }

  public double getWorkLongitude() {
    return workLongitude;
  }

  public void setWorkLongitude(double workLongitude) {
    this.workLongitude = workLongitude;
    dirty = true;
  }

  public int getAge() {
    // 50 is returned when the birth date is missing or does not parse with
    // Utils.dateFormatterServer, because the exception is caught and age keeps this value.
    int age = 50;
    try {
      // Reads through getInstance rather than this, so a call on any other UserEvvolor object
      // still uses the shared profile's birth date.
      String timeReg = UserEvvolor.getInstance().getBirthDateUser();
      Date dateBDay;
      dateBDay = Utils.dateFormatterServer.parse(timeReg);
      Calendar dob = Calendar.getInstance();
      dob.setTimeInMillis(dateBDay.getTime());
      Calendar today = Calendar.getInstance();
      age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
      // This subtracts the year not yet completed. For example, a year difference of 34 with today
      // in May and the birthday in July gives 33.
      if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)
          || (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
              && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
        age--;
      }
    } catch (Exception e1) {
      e1.printStackTrace();
    }
    return age;
  }

  public String getStartDate() {
    // Falls back to the registration date when no start date was set; since init leaves both null,
    // a new profile returns null.
    return startDate == null ? dateRegisDate : startDate;
  }

  public void setStartDate(String startDate) {
    this.startDate = startDate;
    dirty = true;
  }

  public int getBgmRangeIndex() {
    return bgmRangeIndex;
  }

  public void setBgmRangeIndex(int index) {
    this.bgmRangeIndex = index;
    dirty = true;
  }

  /**
   * Returns 1 when no registration date is stored or it fails to parse; otherwise the result comes
   * from Utils.daysBetween, from registration to now.
   */
  public int getDaysFromRegistration() {
    try {
      if (dateRegisDate == null) {
        return 1;
      }
      Date date = Utils.dateFormatterServer.parse(dateRegisDate);
      return Utils.daysBetween(date.getTime(), new Date().getTime());
    } catch (Exception e) {
      e.printStackTrace();
      return 1;
    }
  }

  /**
   * Returns the boxed Boolean, which is null until setQA runs or the stored JSON supplies "qa", so
   * callers must check before unboxing.
   */
  public Boolean getQA() {
    return isQA;
  }

  /**
   * Same value as getQA; both names read the one field.
   */
  public Boolean isQA() {
    return isQA;
  }

  public void setQA(Boolean QA) {
    isQA = QA;
    dirty = true;
  }

  public String getAccessCode() {
    return accessCode;
  }

  public void setAccessCode(String accessCode) {
    this.accessCode = accessCode;
    dirty = true;
  }
}
