/*
 * Shared helpers for the app's networking and local storage. It keeps string settings in one
 * private SharedPreferences file, checks connectivity, makes blocking GET and form POST calls,
 * signs POST parameters with MD5, reads JSON fields leniently and offers three ways to fetch a
 * Bitmap. postRequest collects the parameter values and passes them to findMD5, which builds the
 * text for md5, then appends the result as a token field. Both request methods route their url
 * through withApiUrl; the image loaders do not. Errors are caught and turned into fallback values
 * (an error text, null, an empty string) rather than thrown.
 */
package com.sydalor.cherysubscription.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class Function {


  /**
   * KEY_SETTINGS is the name of the preferences file that both string accessors open; MyTarget
   * passes HAS_PROFILE, KEY_PHONE and KEY_GENDER as entry keys inside it.
   */
  public static final String KEY_SETTINGS = "chery_sub_key_settings4";
  public static final String KEY_PHONE = "chery_sub_key_phone4";
  public static final String KEY_HAS_SAVE = "chery_sub_key_has_save4";
  public static final String KEY_REGISTERED = "chery_sub_key_registered4";
  public static final String KEY_NAME_SECTION = "chery_sub_key_name_section4";
  public static final String KEY_NUM_SECTION = "chery_sub_key_num_section4";
  public static final String KEY_UID_SECTION = "chery_sub_key_uid_section4";
  public static final String KEY_LASTNAME = "chery_sub_key_lastname4";
  public static final String KEY_NAME = "chery_sub_key_name4";
  public static final String KEY_PATRONYMIC = "chery_sub_key_patronymic4";
  public static final String KEY_BIRTHDAY = "chery_sub_key_birthday4";
  public static final String KEY_GENDER = "chery_sub_key_gender4";
  public static final String KEY_EMAIL = "chery_sub_key_email4";
  public static final String KEY_IS_SHOW_HELP_SEND_DATA = "chery_sub_key_is_show_help_send_data4";
  public static final String KEY_IS_SHOW_HELP_CHECK_LIST = "chery_sub_key_is_show_help_check_list4";
  public static final String KEY_BLOCKED = "chery_sub_key_blocked4";
  public static final String KEY_CURRENT_ADD_ITEMS = "chery_sub_key_current_add_items4";
  public static final String KEY_DATE = "chery_sub_key_date4";
  public static final String KEY_TIME = "chery_sub_key_time4";
  public static final String KEY_HAS_DOCUMENTS = "chery_sub_key_has_documents4";
  public static final String KEY_ALL_DOCUMENTS = "chery_sub_key_all_documents4";
  public static final String KEY_ALL_ITEMS_PHOTO_REPORT = "chery_sub_key_all_items_photo_report4";
  public static final String KEY_SERVICE_NOTIFICATION_START = "chery_sub_key_service_notification_start4";
  public static final String KEY_SAVE_SEND_ITEM_DOCUMENT = "chery_sub_key_save_send_items_document4";
  public static final String KEY_ITEM_DOCUMENT = "chery_sub_key_item_document4";
  public static final String KEY_SAVE_ALL_NOTIFICATION_HYSTORY = "chery_sub_key_save_all_notification_hystory4";
  public static final String KEY_IS_SEND = "chery_sub_key_is_send4";
  public static final String KEY_USE_BONUS_CARD = "chery_sub_key_use_bonus_card4";
  public static final String HAS_PROFILE = "chery_sub_has_profile4";
  public static final String HAS_ID = "chery_sub_has_id4";
  public static final String HAS_BONUS_CARD = "chery_sub_has_bonus_card4";





  /**
   * apply() commits to memory at once and writes to disk asynchronously, so a read right after
   * sees the new value even while the disk write is pending.
   */
  public void setStringResource(Context context, String key, String value) {
    SharedPreferences sharedPref = context.getSharedPreferences(
        Function.KEY_SETTINGS, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPref.edit();
    editor.putString(key, value);
    editor.apply();
  }

  /**
   * A missing key yields the text "false", not null, so flags are tested by comparing with "true",
   * and an unset string setting comes back as "false".
   */
  public String getStringResource(Context context, String key) {
    SharedPreferences sharedPref = context.getSharedPreferences(
        Function.KEY_SETTINGS, Context.MODE_PRIVATE);
    return sharedPref.getString(key, "false");
  }





  /**
   * With no active network getActiveNetworkInfo returns null and the result is false; otherwise it
   * is true when that network is connected or connecting.
   */
  public boolean isOnline(Context context) {
    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
      return true;
    }
    return false;
  }



  /**
   * Runs synchronously on the calling thread with a fresh client using 30-second connect, read and
   * write timeouts, so on Android it must not run on the main thread. The body is returned
   * whatever the HTTP status, and any exception returns a fixed error text, so callers can tell
   * failure apart only by the content.
   */
  public String getRequest(String urlGet) {
    String res = "";

    OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
    httpClient.connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS);
    OkHttpClient okHttpClient = httpClient.build();

    Request.Builder builder = new Request.Builder().url(withApiUrl(urlGet)).get();

    Request request = builder.build();

    try {
      res = okHttpClient.newCall(request).execute().body().string();
    } catch (Exception e) {
      res = "Ошибка при выполнении гет запроса";
      e.printStackTrace();
    }
    return res;
  }


  // The setting api.url (a system property such as http://127.0.0.1:8080) replaces the scheme and
  // host of a request's url and keeps its path; unset, the url stays as it is.
  private static String withApiUrl(String url) {
    String apiUrl = System.getProperty("api.url");
    if (apiUrl == null || apiUrl.isEmpty()) return url;
    return apiUrl + url.replaceFirst("^[A-Za-z]+://[^/]*", "");
  }

  /**
   * Sends every Param as a form field in list order, followed by a token field signed over their
   * values; with an empty list no field and no token are sent. Timeouts, threading and error
   * handling match getRequest.
   */
  public String postRequest(String urlPost, ArrayList<Param> paramsList) {
    String res = "";

    // Only the values, not the names, go into the signature.
    ArrayList<String> values = new ArrayList<>();
    for (int i = 0; i < paramsList.size(); i++) values.add(paramsList.get(i).value);


    FormBody.Builder bodyBuilder = new FormBody.Builder();
    for (int i = 0; i < paramsList.size(); i++) {
      bodyBuilder.add(paramsList.get(i).name, paramsList.get(i).value);
      // the signature token goes after the last parameter
      if(i == paramsList.size()-1) bodyBuilder.add("token", findMD5(values));

    }
    RequestBody formBody = bodyBuilder.build();



    OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
    httpClient.connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS);
    OkHttpClient okHttpClient = httpClient.build();

    Request.Builder builder = new Request.Builder()
        .url(withApiUrl(urlPost))
        .post(formBody);

    Request request = builder.build();

    try {
      res = okHttpClient.newCall(request).execute().body().string();
    } catch (Exception e) {
      res = "Ошибка при выполнении пост запроса";
      e.printStackTrace();
    }

    return res;
  }


  /**
   * Hashes the string's bytes in the platform default charset and renders the 16-byte digest as 32
   * lowercase hex characters; returns an empty string if hashing fails.
   */
  public static final String md5(final String s) {
    try {
      // Create MD5 Hash
      MessageDigest digest = java.security.MessageDigest
          .getInstance("MD5");
      digest.update(s.getBytes());
      byte messageDigest[] = digest.digest();

      // Create Hex String
      StringBuilder hexString = new StringBuilder();
      for (byte aMessageDigest : messageDigest) {
        // Masking with 0xFF stops negative bytes from sign-extending, so -1 becomes "ff" rather
        // than "ffffffff"; the loop below pads 0x0a to "0a".
        String h = Integer.toHexString(0xFF & aMessageDigest);
        while (h.length() < 2)
          h = "0" + h;
        hexString.append(h);
      }
      return hexString.toString();

    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * Lowercases each value and sorts them so the token does not depend on parameter order, then
   * joins them with no separator and appends the salt before hashing. For values "B" and "a" the
   * hashed text is "ab" followed by the salt.
   */
  public String findMD5(ArrayList<String> params){
    String[] paramsSortedAndLowerCase = new String[params.size()];
    for(int i = 0; i < params.size(); i++){
      paramsSortedAndLowerCase[i] = params.get(i).toLowerCase();
    }
    Arrays.sort(paramsSortedAndLowerCase);
    StringBuilder md5contact = new StringBuilder();
    for (String aParamsSortedAndLowerCase : paramsSortedAndLowerCase) {
      md5contact.append(aParamsSortedAndLowerCase);
    }
    md5contact.append("YOUR_TOKEN_SALT");
    // The log keeps only brackets, commas and spaces and masks every other character with '*', so
    // the count and lengths of the values show without the values themselves.
    Log.d("До сортировки", params.toString().replaceAll("[^\\[\\], ]", "*"));
    return md5(md5contact.toString());
  }


  /**
   * Returns the field as a string, or a fixed placeholder text when the key is absent or the read
   * throws.
   */
  public String checkJsonObjectStringParam(JSONObject jsonObject, String name){
    String res = "Данные не найдены";
    if(jsonObject.has(name)){
      try {
        res = jsonObject.getString(name);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else res = "Данные не найдены";
    return res;
  }

  /**
   * Returns null when the key is absent or its value is not a JSON object, so callers must
   * null-check the result.
   */
  public JSONObject checkJsonObjectObjectParam(JSONObject jsonObject, String name){
    JSONObject object = null;
    if(jsonObject.has(name)){
      try {
        object = jsonObject.getJSONObject(name);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return object;
  }


  /**
   * Works like the object reader but for arrays: null when the key is absent or its value is not
   * an array.
   */
  public JSONArray checkJsonObjectArrayParam(JSONObject jsonObject, String name){
    JSONArray array = null;
    if(jsonObject.has(name)){
      try {
        array = jsonObject.getJSONArray(name);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return array;
  }


  // Finds the key in the raw JSON text and reports whether its value starts with '{' (object) rather than '['
  public boolean searchInJson(String json, String name){
    // The name must cover everything up to the value, including the key's quotes and the colon.
    // For json {"k":[1]} and a name made of a quote, k, a quote and a colon, the match ends on the
    // colon, the next character is '[' and the result is false. An absent key, or a match followed
    // by anything other than '{' or '[', also gives false.
    boolean res = false;
    StringBuilder currentWord = new StringBuilder();
    for(int i =0;i<json.length(); i++){
      currentWord.append("" + json.charAt(i));
      if(!name.startsWith(currentWord.toString())){
        // the key breaks off here; this character may begin it again
        currentWord = new StringBuilder(name.startsWith("" + json.charAt(i)) ? "" + json.charAt(i) : "");


      }
      // A full match is judged only when a next character exists; a match followed by any other
      // character resets the word and the scan goes on.
      if(currentWord.length() == name.length() && i + 1 < json.length()){
        if(("" + json.charAt(i+1)).equalsIgnoreCase("{")){
          res = true;
          break;
        }else if(("" + json.charAt(i+1)).equalsIgnoreCase("[")){
          res = false;
          break;
        }
        currentWord = new StringBuilder();
      }

    }

    return res;

  }

  /**
   * Decodes the stream from a plain URLConnection with its default timeouts; returns null when the
   * url is malformed, the fetch fails or the data is not a decodable image.
   */
  public Bitmap loadImage(String url) {
    Bitmap bitmap = null;
    try {
      URL imageURL = new URL(url);
      URLConnection connection = imageURL.openConnection();
      InputStream input = connection.getInputStream();
      bitmap = BitmapFactory.decodeStream(input);
      input.close();

    } catch (Exception e) {
      e.printStackTrace();
    }

    return bitmap;
  }
  /**
   * Gives the same result as loadImage through URL.openStream, and also logs the exception message
   * under the tag Error.
   */
  public Bitmap loadImage2(String url) {
    Bitmap bm = null;
    try {
      URL aURL = new URL(url);
      InputStream is = aURL.openStream();
      bm = BitmapFactory.decodeStream(is);
      is.close();
    } catch (Exception e) {
      Log.e("Error", "" + e.getMessage());
      e.printStackTrace();
    }
    return bm;
  }

  /**
   * Fetches through OkHttp with 30-second timeouts; the url is used as given, not rewritten by
   * withApiUrl. Returns null on any exception or on data that cannot be decoded.
   */
  public Bitmap loadImage3(String url) {
    Bitmap photo = null;

    OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
    httpClient.connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS);
    OkHttpClient okHttpClient = httpClient.build();

    Request.Builder builder = new Request.Builder().url(url).get();

    Request request = builder.build();

    try {
      ResponseBody body = okHttpClient.newCall(request).execute().body();
      photo = BitmapFactory.decodeStream(body.byteStream());
      body.close();
    } catch (Exception e) {
      e.printStackTrace();
    }



    return photo;
  }


}
