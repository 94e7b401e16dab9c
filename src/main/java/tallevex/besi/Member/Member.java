/*
 * Holds the member's profile, parsed from the server's JSON or copied field by field from another
 * member, and loads the logged-in member from the local database. The member's requests start from
 * one set of base params: the client id and this member's access token. Ordinary requests go
 * through RequestToServer, while the photo upload uses a volley queue of its own. Logout clears
 * the local member and bookmarks before the server call. photoUrl holds JSON text, and setting it
 * also parses the transient Photo.
 */
package tallevex.besi.Member;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

import tallevex.besi.Bookmark.Bookmark;
import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.Global.MultipartJSONRequest;
import tallevex.besi.Global.RequestToServer;
import tallevex.besi.Photo.Photo;

/**
 * The logged-in member as the server describes it, kept in the local database, and the requests
 * made on the member's behalf.
 */
public class Member implements Serializable {
    /**
     * A member whose JSON has no accepted gender keeps FEMALE, the field's default below.
     */
    public static final Integer MALE = 1;
    public static final Integer FEMALE = 0;

    private int memberId;
    private String name = "";
    private String email = "";
    private String accessToken = "";
    private Integer gender = FEMALE;
    private String phone = "";
    private String branchOffice = "";
    private String address = "";
    private String province = "";
    /**
     * Unlike the string fields, provinceId and cityId stay null when the JSON has no accepted
     * value.
     */
    private Integer provinceId;
    private String city = "";
    private Integer cityId;
    private String zipcode = "";
    private String dateOfBirth = "";
    private String photoUrl = "";
    /**
     * This field is transient, so a deserialized member has a null photo while photoUrl survives;
     * calling setPhotoUrl again rebuilds it.
     */
    private transient Photo photo;
    /**
     * The volley queue of the photo uploads, started at the first upload.
     */
    private static RequestQueue uploadQueue;

    public Member() {
    }

    public Member(JSONObject json) {
        try {
            // Each field is read only when CT.isStringParamValid accepts it; otherwise its default
            // stays. A getInt or getString failure jumps to the catch, which leaves every later
            // field at its default.
            if (CT.isStringParamValid(json, Api.PARAM_ID)) setMemberId(json.getInt(Api.PARAM_ID));
            if (CT.isStringParamValid(json, Api.PARAM_NAME)) setName(json.getString(Api.PARAM_NAME));
            if (CT.isStringParamValid(json, Api.PARAM_EMAIL)) setEmail(json.getString(Api.PARAM_EMAIL));
            if (CT.isStringParamValid(json, Api.PARAM_GENDER)) setGender(json.getInt(Api.PARAM_GENDER));
            if (CT.isStringParamValid(json, Api.PARAM_PHONE)) setPhone(json.getString(Api.PARAM_PHONE));
            if (CT.isStringParamValid(json, Api.PARAM_BRANCH_OFFICE)) setBranchOffice(json.getString(Api.PARAM_BRANCH_OFFICE));
            if (CT.isStringParamValid(json, Api.PARAM_ADDRESS)) setAddress(json.getString(Api.PARAM_ADDRESS));
            if (CT.isStringParamValid(json, Api.PARAM_PROVINCE)) setProvince(json.getString(Api.PARAM_PROVINCE));
            if (CT.isStringParamValid(json, Api.PARAM_PROVINCE_ID)) setProvinceId(json.getInt(Api.PARAM_PROVINCE_ID));
            if (CT.isStringParamValid(json, Api.PARAM_CITY)) setCity(json.getString(Api.PARAM_CITY));
            if (CT.isStringParamValid(json, Api.PARAM_CITY_ID)) setCityId(json.getInt(Api.PARAM_CITY_ID));
            if (CT.isStringParamValid(json, Api.PARAM_ZIPCODE)) setZipcode(json.getString(Api.PARAM_ZIPCODE));
            if (CT.isStringParamValid(json, Api.PARAM_DATEOFBIRTH)) setDateOfBirth(json.getString(Api.PARAM_DATEOFBIRTH));
            if (CT.isStringParamValid(json, Api.JSON_PHOTO)) setPhotoUrl(json.getString(Api.JSON_PHOTO));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The member stored on this device, or null when nobody is logged in.
     */
    public static Member getInstance(Context context) {
        // Each call opens a fresh data source, and a failure to open counts as nobody being logged
        // in. The source is closed before returning.
        MemberDataSource memberDS = new MemberDataSource(context);
        try {
            memberDS.open();
        } catch (SQLException e) {
            return null;
        }
        // isMemberExist is checked first so that getLoginMember is only asked when a stored member
        // is there.
        Member member = memberDS.isMemberExist() ? memberDS.getLoginMember() : null;
        memberDS.close();
        return member;
    }

    /**
     * Takes the profile fields of an edited member; the access token stays.
     */
    public void update(Member member) {
        // Every copied field overwrites this member's, including nulls for provinceId and cityId.
        // setPhotoUrl also rebuilds the photo from the copied text.
        setMemberId(member.getMemberId());
        setName(member.getName());
        setEmail(member.getEmail());
        setGender(member.getGender());
        setPhone(member.getPhone());
        setBranchOffice(member.getBranchOffice());
        setAddress(member.getAddress());
        setProvince(member.getProvince());
        setProvinceId(member.getProvinceId());
        setCity(member.getCity());
        setCityId(member.getCityId());
        setZipcode(member.getZipcode());
        setDateOfBirth(member.getDateOfBirth());
        setPhotoUrl(member.getPhotoUrl());
    }

    private RequestParams getParams() {
        // A new object is built on each call, so each caller can add its own params to it without
        // affecting other requests.
        RequestParams params = new RequestParams();
        params.put(Api.PARAM_CLIENT_ID, Api.CLIENT_ID);
        params.put(Api.PARAM_ACCESS_TOKEN, getAccessToken());
        return params;
    }

    private void send(String url, RequestParams params, RequestToServer.OnJSONResponseCallback callback) {
        // Logs the url and params before sending. Each call makes a new RequestToServer, and these
        // all share that class's one static client.
        Api.showLogRequestUrl(url, params);
        new RequestToServer(url, params).getJsonObject(callback);
    }

    /**
     * Forgets the member and the bookmarks on this device at once, then tells the server.
     */
    public void doLogout(Context context, MemberDataSource memberDS, RequestToServer.OnJSONResponseCallback callback) {
        // The local delete comes first, so the device is logged out even if the request fails.
        // getParams still reads the token from this object, which outlives the database row.
        memberDS.deleteMember();
        Bookmark.deleteLocalData(context);
        send(Api.USER_LOGOUT, getParams(), callback);
    }

    public void doChangePassword(String currentPassword, String newPassword, RequestToServer.OnJSONResponseCallback callback) {
        RequestParams params = getParams();
        params.put(Api.PARAM_MEMBER_PASSWORD, currentPassword);
        params.put(Api.PARAM_NEW_PASSWORD, newPassword);
        send(Api.USER_CHANGE_PASSWORD, params, callback);
    }

    /**
     * Adds the product to the member's wishlist, or removes it, as action says.
     */
    public void doBookmark(int productId, String action, RequestToServer.OnJSONResponseCallback callback) {
        RequestParams params = getParams();
        params.put(Api.PARAM_PRODUCT_ID, productId);
        params.put(Api.PARAM_TYPE, action);
        send(Api.USER_BOOKMARK, params, callback);
    }

    /**
     * Sends the file as a multipart upload; the callback runs on the main thread and, on a failed
     * exchange, gets the error under Message.Text.
     */
    public void doUploadPhoto(int memberId, String fieldName, File file, final RequestToServer.OnJSONResponseCallback callback) {
        // The success path passes true for any JSON reply, even one whose body reports a failure,
        // so callers check the body as they do with RequestToServer.
        MultipartJSONRequest request = new MultipartJSONRequest(Request.Method.POST, Api.USER_UPLOAD_PHOTO, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onJsonResponse(true, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                JSONObject response = new JSONObject();
                try {
                    // This builds the same Message shape, with code 0, as RequestToServer's error
                    // replies, so callers read both kinds of failure the same way.
                    response.put(Api.JSON_MESSAGE, new JSONObject().put(Api.PARAM_CODE, 0).put(Api.PARAM_MESSAGE_TEXT, String.valueOf(error)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onJsonResponse(false, response);
            }
        });
        request.addStringParam(Api.PARAM_CLIENT_ID, Api.CLIENT_ID);
        request.addStringParam(Api.PARAM_ACCESS_TOKEN, getAccessToken());
        // The id comes from the caller, not from this member's own memberId, and is turned into
        // text because addStringParam takes strings.
        request.addStringParam(Api.PARAM_ID, String.valueOf(memberId));
        request.addFile(fieldName, file.getAbsolutePath());
        // The queue is built on first use with no cache and a plain HttpURLConnection stack, then
        // started; later uploads reuse it, so start runs only once.
        if (uploadQueue == null) {
            uploadQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            uploadQueue.start();
        }
        uploadQueue.add(request);
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBranchOffice() {
        return branchOffice;
    }

    public void setBranchOffice(String branchOffice) {
        this.branchOffice = branchOffice;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public Integer getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(Integer provinceId) {
        this.provinceId = provinceId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    /**
     * The photo's JSON text; the photo itself is parsed from it.
     */
    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
        try {
            // Null or empty text gives no photo. Text that fails to parse as a JSON object also
            // ends with a null photo through the catch, so a JSONException never leaves this
            // setter.
            setPhoto(photoUrl == null || photoUrl.isEmpty() ? null : new Photo(new JSONObject(photoUrl)));
        } catch (JSONException e) {
            setPhoto(null);
        }
    }

    public Photo getPhoto() {
        return photo;
    }

    /**
     * This sets only the photo; photoUrl is left as it was, so the two can differ afterwards.
     */
    public void setPhoto(Photo photo) {
        this.photo = photo;
    }
}
