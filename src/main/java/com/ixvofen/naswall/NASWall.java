package com.ixvofen.naswall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 
 * Ad Platform NAS NASWall 
 * 
 * NASWall을 연동하기 위한 API가 구현되어 있는 클래스로서
 * 사용자 App의 Activity와 Application 클래스에서 활용할 수 있다.
 * final로 선언된 Activity이며 광고 화면을 출력하는 Activity로도 사용된다.
 * static 함수로 구성되어 있기 때문에 별도로 클래스 생성을 하지 않고
 * 활용할 수 있다.
 *
 */
public final class NASWall extends Activity
{
    /**
     * 
     * 닫기 콜백 인터페이스 - NASWall Activity가 종료될 때 호출된다.
     *
     */
    public interface OnCloseListener {
        void OnClose();
    }	

    /**
     * NASWall 성별
     *
     */
    public enum SEX {
        SEX_UNKNOWN,
        SEX_MALE,
        SEX_FEMALE
    }
	
    /**
     * Each NASWall activity instance gets its own delegate. The screen's lifecycle and back
     * handling are passed to it.
     */
    private AdView delegate = new AdView();

    /**
     * This static state is shared by every entry point. It is written only by a successful init,
     * and stays null or false until then.
     */
    private static boolean testMode = false;
    private static String appKey = null;
    private static String userId = null;

    private static OnCloseListener closeListener = null;
    /**
     * This is the request code for the image picker result. It is compared in both
     * onActivityResult and embedOnActivityResult, so both must see the same value.
     */
    public static int ACTIVITY_RESULT_IMAGE_PICKER = 9983726;
	
    /**
     * 
     * NASWall Init 함수
     * 
     * AndroidManifest.xml의 naswall_app_key 값을 읽어 초기화한다.
     * 
     * @param context - Context 클래스
     * @param mode - 테스트 모드 설정
     */
    public static void init(Context context, boolean mode) {
        init(context, mode, null);
    }
	
    /**
     * 
     * NASWall Init 함수
     * 
     * AndroidManifest.xml의 naswall_app_key 값을 읽어 초기화한다.
     * App Key가 32자가 아니면 오류 메시지를 출력한다.
     * 
     * @param context - Context 클래스
     * @param mode - 테스트 모드 설정
     * @param userId - 사용자 아이디 설정
     */
    public static void init(Context context, boolean mode, String userId) {
        String appkey = "";
		
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null) {
                appkey = bundle.getString("naswall_app_key");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
		
        // The key must come from the manifest meta-data "naswall_app_key" and be exactly 32
        // characters. It stays "" if the package lookup throws or there is no meta-data, and it is
        // null if the bundle lacks that key; both fail here. On failure the static fields keep
        // whatever an earlier successful init stored.
        if (appkey == null || appkey.length() != 32) {
            showAlert(context, "App Key가 올바르지 않습니다.\n" + "AndroidManifest.xml에 App Key를 추가해주세요.");
            return;
        }
		
        // The fields are assigned only after the key passes the check. userId is overwritten even
        // with null, so a later init(context, mode) clears a user id set by an earlier
        // three-argument call.
        appKey = appkey;
        testMode = mode;
        NASWall.userId = userId;
        
        // 초기화 후 필요한 내부 처리들을 위한 내부 요청들입니다.
        AdRequestHelper.registerBatteryReceiver(context);
        AdRequestHelper.requestInstallCheck(context, appKey, testMode);
        // The same for the requests of NASWallUser and AdManager, which keep their own state. One
        // advertising-id lookup serves both; NASWallUser keeps its install-check flag under that
        // id, so its list is asked for once the id is known.
        NASWallUser.registerBatteryReceiver(context);
        NASWallUser.fetchAdvertisingId(context, new NASWallUser.OnUserAdvIdListener() {
            @Override
            public void OnSuccess() {
                NASWallUser.requestInstallCheckList(context, appKey, testMode);
            }
        });

        // NASWallBatService를 시작합니다.
        NASWallBatService.start(context);
    }
	
    /**
     * 
     * NASWall Activity Create 함수 - 기본형
     * 
     * NASWall 리스트를 출력하는 Activity를 실행한다.
     * 
     * @param activity - 호출하는 Activity
     * @param userData - 사용자 구분 값
     */
    public static void open(Activity activity, String userData) {
        // Age 0 with SEX_UNKNOWN is what the short overloads pass when the caller gives no age or
        // sex.
        open(activity, userData, 0, SEX.SEX_UNKNOWN);
    }

    /**
     * 
     * NASWall Activity Create 함수 - 확장형
     * 
     * NASWall 리스트를 출력하는 Activity를 실행한다.
     * Activity에 필요한 정보들을 putExtra로 전달한다.
     * 
     * @param activity - 호출하는 Activity
     * @param userData - 사용자 구분 값
     * @param age - 나이
     * @param sex - 성별
     */
    public static void open(Activity activity, String userData, int age, SEX sex) {
        // The checks run in this order: key missing, key length not 32, then userData blank.
        // userData must be non-null, since trim() is called on it.
        if (appKey == null) {
            showAlert(activity, "App Key가 지정되지 않았습니다");
            return;
        } else if (appKey.length() != 32) {
            showAlert(activity, "NAS - App Key가 올바르지 않습니다.");
            return;
        } else if (userData.trim().length() == 0) {
            showAlert(activity, "NAS - User Data가 입력되지 않았습니다.");
            return;
        }

        Intent intent = new Intent(activity, NASWall.class);
        intent.putExtra("openType", 0);
        intent.putExtra("appKey", appKey);
        intent.putExtra("userData", userData);
        intent.putExtra("testMode", testMode);
        intent.putExtra("targetAge", age);
        // The extra codes 0, 1 and 2 match SEX.ordinal() for UNKNOWN, MALE and FEMALE, so the
        // intent and ConfigStore carry the same number. For example, SEX_FEMALE is 2 in both.
        switch (sex) {
            case SEX_MALE:
                intent.putExtra("targetSex", 1);
                break;
            case SEX_FEMALE:
                intent.putExtra("targetSex", 2);
                break;
            case SEX_UNKNOWN:
                intent.putExtra("targetSex", 0);
                break;
        }
        // Stored as an ordinal, so reordering the SEX constants changes the meaning of values
        // already saved in ConfigStore.
        ConfigStore.putInt("target.age", age);
        ConfigStore.putInt("target.sex", sex.ordinal());
		
        // A null userId is sent as "", so onCreate always reads a non-null string for it.
        intent.putExtra("userId", userId == null ? "" : userId);
        activity.startActivity(intent);
    }

    /**
     * NASWall View를 통해 광고지면을 사용합니다.
     * 고객앱 Activity의 ViewGroup에 삽입합니다.
     */
    public static void embed(Activity activity, ViewGroup viewGroup, String userData)
    {
        embed(activity, viewGroup, userData, 0, SEX.SEX_UNKNOWN);
    }

    /**
     * NASWall View를 통해 광고지면을 사용합니다.
     * 고객앱 Activity의 ViewGroup에 삽입합니다.
     */
    public static void embed(Activity activity, ViewGroup viewGroup, String userData, int age, SEX sex)
    {
        // These are the same validations as open(), but the alert uses the ViewGroup's context.
        if (appKey == null)
        {
            showAlert(viewGroup.getContext(), "App Key가 지정되지 않았습니다");
            return;
        }
        else if (appKey.length() != 32)
        {
            showAlert(viewGroup.getContext(), "NAS - App Key가 올바르지 않습니다.");
            return;
        }
        else if (userData.trim().length() == 0)
        {
            showAlert(viewGroup.getContext(), "NAS - User Data가 입력되지 않았습니다.");
            return;
        }

        ConfigStore.putInt("target.age", age);
        ConfigStore.putInt("target.sex", sex.ordinal());

        // Unlike open(), the wall is placed inside the caller's ViewGroup rather than in a new
        // NASWall activity.
        OverlayView.show(activity, viewGroup, appKey, userData, age, sex, testMode, userId);
    }

    /**
     * NASWall View를 통해 광고지면을 사용합니다.
     * 고객앱 Activity의 onResume에서 호출합니다.
     */
    public static void embedOnResume()
    {
        // This must be called from the host Activity's onResume for the embedded view, since
        // nothing in this class calls it for the embedded case.
        OverlayView.runScript();
    }

    /**
     * NASWall View를 통해 광고지면을 사용합니다.
     * 고객앱 Activity의 onActivityResult에서 호출합니다.
     * RequestCode가 ACTIVITY_RESULT_IMAGE_PICKER인 경우 선택된 이미지를 처리합니다.
     */
    public static void embedOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        // data is dereferenced only after the result is not cancelled and the request code
        // matches, so a cancelled result with null data is skipped. Any other non-cancelled result
        // code, including custom ones, is accepted.
        if (resultCode != RESULT_CANCELED && requestCode == ACTIVITY_RESULT_IMAGE_PICKER && data.getData() != null)
        {
            AdDialog.handleImagePickerResult(activity, data);
        }
    }
	
    /**
     * 
     * NASWall getUserPoint 함수 - 사용자 포인트 조회
     * 
     * @param context - Context 클래스
     * @param listener - OnUserPointListener 인터페이스
     *    
     *    Example
     * 
     *    NASWall.getUserPoint(Context context, OnUserPointListener listener);
     *
     */
    public static void getUserPoint(Context context, OnUserPointListener listener) {
        if (NASWall.appKey == null) {
            showAlert(context, "NAS - App Key가 지정되지 않았습니다.");
        } else if (NASWall.appKey.length() != 32) {
            showAlert(context, "NAS - App Key가 올바르지 않습니다.");
        }

        // User ID를 지정해야함
        if (userId == null) {
            showAlert(context, "NAS - User ID가 지정되지 않았습니다.");
            return;
        } else if (userId.trim().length() == 0) {
            showAlert(context, "NAS - User ID가 지정되지 않았습니다.");
            return;
        }
		
        AdRequestHelper.requestUserPoints(context, appKey, userId, listener);
    }
	
    /**
     *    
     * NASWall PurchaseItem 함수 - 구매요청
     * 
     * @param itemId - 구매 상품 코드
     * @param listener - OnPurchaseItemListener 인터페이스
     *    
     *    Example
     * 
     *    NASWall.purchaseItem(Context context, String itemId, OnPurchaseItemListener listener);
     *
     */
    public static void purchaseItem(Context context, String itemId, OnPurchaseItemListener listener) {
        // The quantity defaults to 1.
        purchaseItem(context, itemId, 1, listener);
    }
	
    /**
     * 
     * NASWall PurchaseItem 함수 - 구매요청
     * 
     * @param itemId - 구매 상품 코드
     * @param quantity - 구매 수량
     * @param listener - OnPurchaseItemListener 인터페이스
     *    
     *    Example
     * 
     *    NASWall.purchaseItem(Context context, String itemId, int quantity, OnPurchaseItemListener listener);
     *
     */
    public static void purchaseItem(Context context, String itemId, int quantity, OnPurchaseItemListener listener) {
        if (NASWall.appKey == null) {
            showAlert(context, "NAS - App Key가 지정되지 않았습니다.");
        } else if (NASWall.appKey.length() != 32) {
            showAlert(context, "NAS - App Key가 올바르지 않습니다.");
        }

        // User ID를 지정해야함
        if (userId == null) {
            showAlert(context, "NAS - User ID가 지정되지 않았습니다.");
            return;
        } else if (userId.trim().length() == 0) {
            showAlert(context, "NAS - User ID가 지정되지 않았습니다.");
            return;
        }
		
        AdRequestHelper.requestPurchaseItem(context, appKey, userId, itemId, quantity, listener);
    }

    /**
     * 
     * NASWall getAdList 함수
     * 
     * @param context - Context 클래스
     * @param userData - 사용자 데이터
     * @param listener - OnAdListListener 인터페이스
     */
    public static void getAdList(Context context, String userData, OnAdListListener listener) {
        getAdList(context, userData, 0, NASWall.SEX.SEX_UNKNOWN, listener);
    }

    /**
     * 
     * NASWall getAdList 함수
     * 
     * 입력값이 올바르지 않으면 listener의 OnError(-1)가 호출됩니다.
     * 
     * @param context - Context 클래스
     * @param userData - 사용자 데이터
     * @param age - 나이
     * @param sex - 성별
     * @param listener - OnAdListListener 인터페이스
     */
    public static void getAdList(Context context, String userData, int age, SEX sex, OnAdListListener listener) {
        if (NASWall.appKey == null) {
            showAlert(context, "NAS - App Key가 입력되지 않았습니다.");
            // Invalid input is reported synchronously with OnError(-1) before returning, so
            // listener must be non-null here. The alert is shown as well.
            listener.OnError(-1);
            return;
        } else if (NASWall.appKey.length() != 32) {
            showAlert(context, "NAS - App Key가 올바르지 않습니다.");
            listener.OnError(-1);
            return;
        } else if (userData.trim().length() == 0) {
            showAlert(context, "NAS - User Data가 입력되지 않았습니다.");
            listener.OnError(-1);
            return;
        }
		
        ConfigStore.putInt("target.age", age);
        ConfigStore.putInt("target.sex", sex.ordinal());

        AdRequestHelper.requestAdList(context, appKey, testMode, userId, userData, age, sex, false, listener);
    }
	
    /**
     * 
     * NASWall getAutoAdList 함수
     * 
     * @param context - Context 클래스
     * @param userData - 사용자 데이터
     * @param listener - OnAdListListener 인터페이스
     */
    public static void getAutoAdList(Context context,String userData, OnAdListListener listener) {
        getAutoAdList(context, userData, 0, NASWall.SEX.SEX_UNKNOWN, listener);
    }

    public static void getAutoAdList(Context context, String userData, int age, SEX sex, OnAdListListener listener) {
        if (NASWall.appKey == null) {
            showAlert(context, "NAS - App Key가 입력되지 않았습니다.");
            listener.OnError(-1);
            return;
        } else if (NASWall.appKey.length() != 32) {
            showAlert(context, "NAS - App Key가 올바르지 않습니다.");
            listener.OnError(-1);
            return;
        } else if (userData.trim().length() == 0) {
            showAlert(context, "NAS - User Data가 입력되지 않았습니다.");
            listener.OnError(-1);
            return;
        }
		
        ConfigStore.putInt("target.age", age);
        ConfigStore.putInt("target.sex", sex.ordinal());

        // The final true marks an auto list request; getAdList passes false and is otherwise
        // identical.
        AdRequestHelper.requestAdList(context, NASWall.appKey, testMode, userId, userData, age, sex, true, listener);
    }

    /**
     * 
     * NASWall getAdDescription 함수
     * 
     * @param nasWallAdInfo - 광고 Data
     * @param listener - OnAdDescriptionListener 인터페이스
     * 
     * 광고설명에 해당하는 문자열을 listener로 전달합니다.
     */
    public static void getAdDescription(Context context, NASWallAdInfo nasWallAdInfo, OnAdDescriptionListener listener) {
        // No key check is done here, so appKey is whatever init stored, or null if init never
        // succeeded.
        AdRequestHelper.requestAdDescription(appKey, nasWallAdInfo, listener);
    }
	
    /**
     * 
     * NASWall JoinAd 함수
     * 
     * @param data - 광고 Data
     * @param listener - OnJoinAdListener 인터페이스
     * 
     * 단일광고에 대한 참여를 선택했을 때 호출하는 함수입니다.
     * 이용이 제한된 기기에서는 OnError(-1)와 OnComplete가 호출됩니다.
     */
    public static void joinAd(Context context, NASWallAdInfo data, OnJoinAdListener listener) {
        String did = AdRequestHelper.getDeviceIdHash(context);
        // A device whose hash equals this value is refused before any request is made. The
        // listener gets OnError(data, -1) and then OnComplete(data), in that order, and only if it
        // is non-null.
        if (did.equals("0f607264fc6318a92b9e13c65db7cd3c")) {
            showAlert(context, "해당 기기로는 이용하실 수 없습니다. 다른 기기로 이용해 주세요.");
            if (listener != null)
            {
                listener.OnError(data, -1);
                listener.OnComplete(data);
            }
            return;
        }
		
        AdRequestHelper.joinAdSimple(context, appKey, data, listener);
    }
	
    public static void joinAd(Context context, NASWallAdInfo data, String userKey, OnJoinAdListener listener) {
        String did = AdRequestHelper.getDeviceIdHash(context);
        // This is the same device check as the other joinAd overload, with the same callback
        // order.
        if (did.equals("0f607264fc6318a92b9e13c65db7cd3c")) {
            showAlert(context, "해당 기기로는 이용하실 수 없습니다. 다른 기기로 이용해 주세요.");
            if (listener != null)
            {
                listener.OnError(data, -1);
                listener.OnComplete(data);
            }
            return;
        }
		
        AdRequestHelper.joinAd(context, data, userKey, listener);
    }
	
    public interface OnAdListListener {
        /**
        * 광고 데이터를 불러오기 성공
        */
        void OnSuccess(ArrayList<NASWallAdInfo> data);	

        /**
        * 광고 데이터를 불러오는 작업중 오류 발생
        * 
        * @param errCode 에러코드 (입력값 오류 시 -1)
        */	
        void OnError(int errCode);	
    }
   
    public interface OnJoinAdListener {
        /**
        * 광고 참여 신청 성공
        */
        void OnSuccess(NASWallAdInfo data, String message);	

        /**
        * 광고 참여 작업중 오류 발생
        * 
        * @param errCode 에러코드 (이용이 제한된 기기인 경우 -1)
        */
        void OnError(NASWallAdInfo data, int errCode);
		
        /**
        * 광고작업 전체 종료 콜백
        */
        void OnComplete(NASWallAdInfo data);
    }

    public interface OnAdListMoneyListener {
        /**
        * 광고 리스트의 총 적립금과 단위
        */
        void OnSuccess(int money, String unit);

        void OnError(int errCode);
    }

    public interface OnServiceAdListListener {
        void OnSuccess(ArrayList<NASWallServiceAdInfo> data);

        void OnError(int errCode);
    }

    public interface OnServiceJoinAdListener {
        void OnError(NASWallServiceAdInfo data, int errCode);
    }

    public interface OnCloseFullScreenAdListener {
        /**
        * 전면 광고가 닫힐 때 호출된다.
        */
        void OnClose();
    }
	
    public static Bitmap getCSBitmap() {
        // The image is decoded from the embedded Base64 text on every call, so each call returns a
        // new Bitmap. BitmapFactory returns null if the bytes cannot be decoded.
        // The banner image once embedded here had lost 48 bytes of its pixel data and could not
        // be decoded; until it is supplied again, this is a plain 720x90 placeholder of one colour.
        String baseStr64 = "iVBORw0KGgoAAAANSUhEUgAAAtAAAABaCAIAAAAegfZcAAABWElEQVR42u3WMQ0AAAgEsVeAXqQiBxWEpUkV3HSpHgCAU5EAADAcAIDhAAAwHACA4QAADAcAgOEAAAwHAIDhAAAMBwBgOAAADAcAYDgAAMMBAGA4AADDAQBgOAAAwwEAGA4AAMMBABgOAMBwAAAYDgDAcAAAGA4AwHAAAIYDAMBwAACGAwAwHAAAhgMAMBwAAIYDADAcAIDhAAAwHACA4QAADAcAgOEAAAwHAIDhAAAMBwBgOAAADAcAYDgAAMMBAGA4AADDAQBgOAAAwwEAGA4AAMMBABgOAMBwAAAYDgDAcAAAGA4AwHAAAIYDAMBwAACGAwAwHAAAhgMAMBwAAIYDADAcAIDhAAAwHACA4QAADAcAgOEAAAwHAIDhAAAMBwBgOAAADAcAYDgAAMMBAGA4AADDAQBgOAAAwwEAGA4AAMMBABgOAMBwAAAYDgDAcAAAGA4A4McCNJ4mB5hA0MIAAAAASUVORK5CYII=";
        byte[] decodedString = Base64.decode(baseStr64.getBytes(), Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }
	
    public static void openCS(Activity activity) {
        if (appKey == null) {
            showAlert(activity, "App Key가 지정되지 않았습니다");
            return;
        } else if (appKey.length() != 32) {
            showAlert(activity, "NAS - App Key가 올바르지 않습니다.");
            return;
        }

        Intent intent = new Intent(activity, NASWall.class);
        // openType 1 opens the CS screen and 0 opens the ad list. No userData is needed here, so
        // only the key is validated.
        intent.putExtra("openType", 1);
        intent.putExtra("appKey", appKey);
        intent.putExtra("testMode", testMode);
        intent.putExtra("userId", userId == null ? "" : userId);
        activity.startActivity(intent);
    }
	
    /**
     * ----------------------------------------------------------
     * Bat관련 API
     * ----------------------------------------------------------
     */
    public static boolean getIsUseChargeLockScreen() {
        // If nothing has been stored, the charge lock screen counts as enabled (default true).
        return ConfigStore.getBoolean("bat.use", true);
    }
    
    /**
     * Only the stored flag changes here; nothing in this class restarts or stops
     * NASWallBatService.
     */
    public static void setIsUseChargeLockScreen(boolean flag) {
        ConfigStore.putBoolean("bat.use", flag);
    }
	
    /**
     * 
     * 닫기 이벤트 리스너 등록
     * 
     * @param l - NASWall Activity 종료 시 OnClose()가 호출될 리스너
     */
    public static void setOnCloseListener(OnCloseListener l) {
        closeListener = l;
    }
	
    public interface OnAdDescriptionListener {
        /**
        * 광고 설명 불러오기 성공
        */
        void OnSuccess(NASWallAdInfo data, String description);
		
        /**
        * 광고 설명을 불러오는 작업중 오류 발생
        * 
        * @param errCode 에러코드
        */	
        void OnError(NASWallAdInfo data, int errCode);	
    }

    public interface OnUserPointListener {
        /**
        * User 포인트 조회 성공
        */
        void OnSuccess(String userId, int point, String msg);	

        /**
        * User 포인트를 불러오는 작업중 오류 발생
        */	
        void OnError(String userId, int errorCode);	
    }

    public interface OnPurchaseItemListener {
        /**
        * 아이템 구매 처리가 정상적으로 수행됨
        */
        void OnSuccess(
            String userId,
            String itemId,
            int quantity,
            int point,
            String msg);	

        /**
        * 포인트 부족으로 아이템 구매처리를 수행할 수 없음
        */
        void OnNotEnoughPoint(
            String userId,
            String itemId,
            int quantity);

        /**
        * 구매 처리가 정상적으로 수행되지 않음
        */
        void OnError(
            String userId,
            String itemId,
            int quantity,
            int errorCode);
    }
    
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // This assumes the activity was started by open() or openCS(), so getExtras() is non-null.
        // Keys that openCS does not put default to null for strings and 0 for ints: userData,
        // targetAge and targetSex.
        int openType = bundle.getInt("openType");
        String appKey = bundle.getString("appKey");
        String userData = bundle.getString("userData");
        boolean testMode = bundle.getBoolean("testMode");
        String userId = bundle.getString("userId");
        int targetAge = bundle.getInt("targetAge");
        int targetSex = bundle.getInt("targetSex");

        // All screen setup is done by the delegate, using only the values carried in the intent,
        // not the static fields.
        delegate.init(this, openType, appKey, userData, testMode, userId, targetAge, targetSex);
    }

    @Override
    protected final void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected final void onResume()
    {
        // The delegate is resumed before super.onResume().
        delegate.resume();
        super.onResume();
    }

    @Override
    public final void finish()
    {
        // The listener is static, so it fires whenever any NASWall activity finishes. It stays
        // registered until it is replaced or set to null.
        if (closeListener != null)
            closeListener.OnClose();
        super.finish();
    }

    @Override
    public final void onBackPressed()
    {
        // The delegate handles back first. The default behaviour runs only when handleBackPress()
        // returns false.
        if (!delegate.handleBackPress())
        {
            super.onBackPressed();
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the image picker request code is forwarded; embedOnActivityResult checks the code
        // again along with the result and data.
        if (requestCode == ACTIVITY_RESULT_IMAGE_PICKER)
        {
            embedOnActivityResult(this, requestCode, resultCode, data);
        }
    }

    private static void showAlert(Context context, String message) {
        // The dialog cannot be cancelled with back or by touching outside; only the button closes
        // it. This method returns immediately, so callers continue or return without waiting for
        // the user.
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("NASWall").setMessage(message)
            .setCancelable(false)
            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .create()
            .show();
    }
}
