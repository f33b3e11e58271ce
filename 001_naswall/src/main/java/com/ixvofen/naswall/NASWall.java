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
        AdRequestHelper.fetchAdvertisingId(context);
        AdRequestHelper.requestInstallCheck(context, appKey, testMode);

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
        // intent and PrefStore carry the same number. For example, SEX_FEMALE is 2 in both.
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
        // already saved in PrefStore.
        PrefStore.putInt("target.age", age);
        PrefStore.putInt("target.sex", sex.ordinal());
		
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

        PrefStore.putInt("target.age", age);
        PrefStore.putInt("target.sex", sex.ordinal());

        // Unlike open(), the wall is placed inside the caller's ViewGroup rather than in a new
        // NASWall activity.
        EmbedWall.show(activity, viewGroup, appKey, userData, age, sex, testMode, userId);
    }

    /**
     * NASWall View를 통해 광고지면을 사용합니다.
     * 고객앱 Activity의 onResume에서 호출합니다.
     */
    public static void embedOnResume()
    {
        // This must be called from the host Activity's onResume for the embedded view, since
        // nothing in this class calls it for the embedded case.
        EmbedWall.runScript();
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
		
        PrefStore.putInt("target.age", age);
        PrefStore.putInt("target.sex", sex.ordinal());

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
		
        PrefStore.putInt("target.age", age);
        PrefStore.putInt("target.sex", sex.ordinal());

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
		
        String appKey = NASWall.appKey;
		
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
	
    public static Bitmap getCSBitmap() {
        // The image is decoded from the embedded Base64 text on every call, so each call returns a
        // new Bitmap. BitmapFactory returns null if the bytes cannot be decoded.
        String baseStr64 = "iVBORw0KGgoAAAANSUhEUgAAAtAAAABaCAIAAAAegfZcAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAA2ZpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIiB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iIHhtcE1NOk9yaWdpbmFsRG9jdW1lbnRJRD0ieG1wLmRpZDo1M0UwRERFMUQ2NDZFNTExQjJDRUVBOTFDNUQ2QTdERSIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDoxRkFBN0E1NjQ2RkMxMUU1ODQzOEUwMkZCQzFBMkFDQyIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDoxRkFBN0E1NTQ2RkMxMUU1ODQzOEUwMkZCQzFBMkFDQyIgeG1wOkNyZWF0b3JUb29sPSJBZG9iZSBQaG90b3Nob3AgQ1M2IChXaW5kb3dzKSI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOjVBRDVDODE5Rjg0NkU1MTE4RUUxRkM4NTQyQjAyNzAxIiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOjUzRTBEREUxRDY0NkU1MTFCMkNFRUE5MUM1RDZBN0RFIi8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+b0UyIAAAGOJJREFUeNrsnetvFVUbxU9LrYDl5WKh2CAUCohYFVCkity1ggEBMaSGqERCSIMJiSbE+BcYEvWDNIQYiIgYaDRyCxLuGAtFG0CwSAtiLagg0EJBCpW278pZYWdnbmd62h6pXb8PzXTOnD179uz9POvZt5PS0NCQnJwcEUIIIYRoGxobGyU1hBBCCNHmJDU1NakUhBBCCNGmqIdDCCGEEBIcQgghhJDgEEIIIYSQ4BBCCCGEBIcQQgghJDiEEEIIISQ4hBBCCCHBIYQQQggJDiGEEEJIcAghhBBCQoHS8iTq6uquX79eX1/f1NSkAhWtTlJSUmpqalpaWpcuXVQaQgjRXo15S1RCQ0PDtWvXoDZUjiIBQHN069atU6dOKgohhGh3tKiHg2qjc+fO8AT33nsvIlEVqGh1oIlv3bp1PQr+7dGjh8pECCE6kODgSArURq9evZKTNRdEtBUQsqhmqamp1dXVqHKQthpbEUKIdkf8QoHhZlpamtSGSERNTU5GZTMVTwghREcRHPX19fiLcFOFKBIDKxsrnhBCiI4iODjbVPM2RMJgZdNiKCGE6FiCQwghhBBCgkMIIYQQEhxCCCGE6DCk3A2ZaGhoKC8vP3XqVFVVVU1NTV1dXUpKSlpaWkZGxqBBg3Jycnr16qVXJYQQQrRf4t9p9Ny5c/jbr1+/lty+sbGxtLR0165dtbW1vllMSoLmmDp16v33368X1sFplVonhBAi8fybPRy///57UVHRhQsXgi+DJDp+/HhZWdm4cePy8vK0s7UQQgghwRGWn376af369bdv3w55fWNj4/79+xHgvv7663fh5h+3bt3666+/cPDggw+2Rfpnz5797bffcPDss896XoC7X7161aHeBgwY0L179//97393Yc2L+URCCAcIvb777js2HNC7d++hQ4dOmDDB0cZhDQ4dOlRdXT1q1KhHH30UZ3744YcTJ07g4I033khAPpGBb775JjMz8/nnn2/1Ejh8+DAO8vPzPR3BmjVr8HfatGl9+vTpaNVj586df/zxx9387P+O4EDV/+KLL6AhmvvFX3755bPPPps/f/4999wTs7rjYPjw4aNHj47P4aGJQkbg4LHHHvPz2bhgx44dR48e/fvvv81JWIExY8a0rh9FVrdu3erOLTKAfMK4XLx40e+7yE9eXh7tTkzYXENizJlfCUeiu3V51n6/JxJCeJqa1atXG6lBLkaB/Zk1a5Zpibhy5cqVtEjZ2dn4C43CtpbI3P78889tkTLCKqYMwztjxgz3Bfx08uTJHcSF2yCrePzWevb/iOBAC9mwYYNbbaSlpcGBQRT37NkT/545c+bcuXNlZWVuzbFly5aXX345THXHX0T5cTg8OMuvvvqKxzU1NZ41G7LGNOz77ruvf//+vCMeEClDiRcUFIQpEAYf+CLjFYiVkJXbtkFjx47Nysrq0aMHHTzyhk/Pnz/PlNetW/fwww+HCW6aZSZozjxFWHFxsTmDwsnNzR0/frz2pRUiPtjS0ZSmTp2KEIhNiZEVG/iCBQuGDBnCkzBKuDI/Pz8jI4M2kyZixIgR/5kCgYXB47RRj3I7cuHti0QLjqampi+//JI9BzYDBw5E8+jevbs5A6FAWbB27VrHz2d8//33OTk58M1h7gjdENLx2yBooKdE08VxXl6ew1niEZAyG/b8+fPteg8BgY+QcwQWweG7I2phvIKGNG/evDAdErgRv/v22287NAr/Ra5Gjx4N6QN7hGaDg5D9HHPmzOnbt2/ABYWFhX59S0aEQeLg740bN5DJ3bt3nz59+s0335TmEKK5mGGURYsW2S0dx4giioqKDh8+vH79+qVLl5r2hfiH+sOQAPecYBDXxWHbRQcSHGVlZY5eQfZtoNl07twZx+Xl5RCVXbp0gbuC/oDsWLhw4UcffeT4yrZt29CcwmysHsbxO6itrWWAPmvWrI0bN8J9Hjt2zDE0U1FRwQfBNY5mjCuhJNAY9u7di+MAF7tp0yY7arl69eq+fftgO6AP3BrCU31TFQVfaZQZ0g9ZAlAb8dkmqEMUF94aJIvJFVUInhQ2MTFDyEL8l4Alwd/p06d7tvSZM2fCbHqaqWArR4MQPM3r7NmzV65cYaCC4/Pnz8NQZ2RkNGuIgTPM8MXWmlI2ZcqUkpISmBQEXWEemT2+lGgtj3mQ2oULF/BEeJyAosBlyCHui2ug/zzvi0+rqqqQGj717IzHa7oQhZ/Gl3kkgpwgw0jEbdhNHhjnt6kqTbTg+Pbbb90nx44dS7UBGWEugKeHesXz422NHz/e8UXU+1OnTsXs5EAT3RoFV4ZvIWi3kejUBzQzvCR8HXd3VGsz9ODZZwD1gG/BBECX+HUqoPVy9hPUBhNHDufOnYvzFy9ehPLAcXA+R44ciRRwlzVr1viNMiK1PXv22J1GbQfeCKeSOCwjjiHL2MuCRtgBJ3MJ0ZJmxS5DP88KJ5Sbm7t79+7S0lKIg9OnT+MkXAjMQmZmJsISHLM/oGvXrlD8ZiDGpIDozhgQWIzCwkKeYU8tuyoZepmvOIKKAL1SVFRkzzAbNWoUFBKytGrVKtjYd955x/28fh8ZEJHSpGzfvt0MMPmV3ubNm+0MwN2wx5pd0QjY7J6hSHTeBgoT59PT0y9duhRcdI7SQ5nj0wULFhw5coTmnTCq5Bs0JfzMM88gBrNLFSdnz55NTQYdgE8d94JpDRk8MyeLFy82kwcICva1114zLw6FgDJ0zEG0L2jHgqO6uppV38GgQYPwFwrLoSrQfugjUb3c3zp69GhMwYF3wwmVzRpYYTwxZswYIx2QAiquo4vSyEN3dUeNwZtm9OB3l5MnT/LtOuwIGgMaEiormmWwnkV+5s2bB0PwcxQkhRaCsoKV4agtSttMMXH3xASAsnV3RMXErJFx38i8KfdomhAiZrOCKwqwBllZWZFoby78IlsuGr6Zx8ZreN4MesLvcrZcTU1NcXExLrNHcm/cuEG1AdOBY1gkiozBgwffvHmT/bu4IHiQFPYHnhUp8F68ESzb5cuX8UXYK9hVeF+HuYCrxl8EmcHFgqyiTJBteA2/tTAcTUYGpkyZQicCw4g8wL4tWrQIhpdT3OyeV9h5qA3GgWYaH4uutraWRYf7mulrSBAp4EmXLFliOm8oIzgl0VyD1GD9jFzAV2i0IRaRt7q6upKSEiZFAUS1gcw/9NBDNOn4F84IPiXkyDj49NNPOe7fv39/jm6jzKGZ+LxmNjHeLNNEieEaPKZj8K5dCg5KbzdlZWVnzpxBiTvOmw1G3R+xZoS56dy5c1Hpw3e+ocTteAJ1CPUGjeTAgQO24ECdo4DdtGmTpzKI6d05IOLWTKYfAqYhZiKoJUgBeUBmOAUEJ21lTVEcPLLjxp7yGR5zC7cICz+aI4SwYfAQvNsyJ4dGoqszAANo40RNsAt78sEHH8C+OWaJjRgxAl9B6GLMEV3snDlzYDq4cs2OrdHAly9fjmuCB3E4umqLEkRxHF2FSsAxvB18v23l4NRpvhDpxSyZadOm4bmgDx5//HHPwQiqDdt34hHoZel08/Pzly1bhkToHfAVuHnz4Hx2U3Q7d+6kjLD7npEgr9m/f79ZW+AoYVzD3hTc1zyXu3CgsVCqsOE7duzAG6HaML0vJhG8pvCCg8rSZMzM54Nz6dy5M9UG1JhRbLjLli1bYP/Xrl0b0MPUPgTHn3/+6Xnec5yFi1ZwAEHt8KDk2rVr169fx2XBN0VFQYGiUm7fvh1SMeYIIqoju91MPXj66aeRAbwkVEfzdbxyVBe0HHxUXl6O+tE3SvhhNkYeDDIcvSM8uHLlSpg+CdwO+pdF9P7779sfvfvuu1Qw4dUGzEr4F+oYo0Hx8sC9Ym3fvn2RENNNhBCeuA2Fp9GIGU3Bn0GLODwW7AwsHtwMBISZLc5AhbG4rWloc+B0Yf2Cp5YzEdv4mNFVRPNLliyBw8NN7Sn5HM62zW8ASI3ZNiG7DRQA/k6aNMlhc9jtbYZ3oTlWrVoFRw5rhnTYgeGnoh6O4jiZnZ2N1Kqrq80Z5MpRwkiwtLQUJYZbDxs2jCchSuzHxPFLL72EzOCJ+LrT09PtCzg7sFnVBrm1TbFxWxUVFTU1NZFoF7ujfwivg8/i7nxqZ4IDHjTklY888ggem+MRe/bscaxSsePmmIKDyhH1GC3t66+/Dp60aDbn4HiKaY3s/bM1LCgoKKBYRh21uwS4D0dzOxU8ny7xdq0lu2LA6nHSDEqjrq5u5MiRENHQiwcOHKC6gq3RKhUh/i0qKysjPqvZs7Ky0GxPnDhhNIRxuggkEM9s3rwZNnno0KFswg9GiRmQuK+hJ4bNhH1j57HdTQJ/zB6XkE+ELB09etRzCR58asRn4hqeAvYcF0BwDBkyhBEph0sQFM2ePdvzXp4DN4hC2VdtYySF48HhXHAxP0XG3DLRdKKzkHH9li1b7I0SmmufGbTbDB48mD6O5eMeusKt225qf0IFR319fZjLUAQvvvhiJDp4iVjZvRWH4Z9//gmTIPV4YWGh6Trzu5KrYaEKHaKY8yrc62Px+pEaGsyvv/4KF0u3yn049u7da+/G44ZrbsN0k7ph10XI844lrJ4bcqC5tkTfmGbAAzz+4Sj2wwaXhhDCEw6muL2aI1LiAYK0gIbMyBVOncM0Njdu3HBoBWPoZs6cefnyZXgpM5OjX79+YRbZdu3a1U+IIDXEn+w8NlPyOescAVv4wBqZ5GQLjgfZxpnjy5zv6fgWp4K6I9JIdAPTgO6iW7duwU+fP3+er8Nv1yKugXA/tekuCigcTkxh/wcKvDgKJ2EMHz48eIasmx49ejjOmAmRfN6YfVTtWHCkpqaG6SWj2kCNXLFiRfDFwfuNOvoMYw6smNWwblWIqkx9AL3i0Jh4/RztM4mg7kJt4GJUFw7+eWYJFQgVi/1aNtwi3a/WthEcM2qVfhEco1WUl5dThMFcok43t50IIQh7142k8MR0HsOyxYwcPF0dTsLVGW9kX4OWW1BQADVQWVnJjbBgnGEqud4kjnbNxJFPRCD21FFOF7V7l8NgRis8Z496Pmx6lDDayKHqOAczcmenR5TAwIEDUficZxqG4CDTVjZ4rvfee4+GFLfmygD4L0giz+UL7YKECg632nIzcuRIHnhO7HAQsAbEs+MkeGCFw4f0vp6zRhgcBHdqocHjAggUdtAFbE2TmZmJCuTuNWFPFyp0gMx3zNVoOdOmTfPbTQ9ynrO1Y+4GZheCLcKEEHHDiZwwXAFLyhktuCMlz+j2ySefDGibfspmSBT6QphKeD4YSUQUcXS/M8pnxA+zDPMCMwhjHn66qIPp06cXFhbC69tihSFimF3J4Wu4HgfXO/ZPs8NRqg0U8sSJE+00Oe0vJjCkkTvbIYYsHNuQmhW5q1atCohjm0vImYLtUnA88MAD4S8OGEkh3bp1CzOBw9bp9sCK+wKuho0Ebu+NZn/8+HEoJ45T+L14VEeujA9YXIq2gQtQg21hjsbMbDRrE2I0BghhfNfuKeX6WG6eFnNOWZi5nHHvBiaEiBu0TXYD+O3NA1dEVx3TmSEcx5X0fCFx/wwb+3RhA+H5grtF8al7wRp3XjfhIuQFBEdxcTE7dOHO49gZzEx6RTBpTnLqyYULF4KNm1kHu2jRInp0z/0JubUaXoT7Fbh7qU+ePOk2lSx2s9rIs3BgyVk4Bw8e3LNnj62WuKvsihUrfovSclPMCTSVlZXukW5KqGZtXnU3Co7Bgwe3YmpxdCvhJbGUIc8dHt2shuX+GZ6gBqCW4Ov5+fk8E/Dib968SZUd0A3AUR6Ai5EfiM0dO3Zw4lJeXl6YJ0I4snXrVj9ZY/pp7K1pgmFVC/i9uoCc+GUDDdKewn3p0qX09HTPmWtCCDdcvIDm7F5gAqe1du3aiLWVQgBo1zB9cMyOH2xCIsuWLYPlcVs/6AB25juWnsa0b8Q9Bs2f1cSD0MLA41Ir0OubHu7mMmHCBM4eNWc4QQQW1TG3g/tuccVpJLpnRiTafYunmz17NrfHcEz148NGvEZekJp7E4GSkhKUsG1CIbN4me133GNAeDssHISLyDz+OvQNp9q0yvA0d3ZwVwY8O3wKyqctuqgTKjgg7vr37++595fhyJEj586dC5NafD9EZLYBdtQSsxo2QDlOnjyZbe/q1atsJH6bl3tWLzeobajKxXcwPYHQ2mGqFLfki0TXxYwfP97RAwEjgmxAa5v9ZMLs5WL2gWmu4HDsZxeMYwBVCBEcXNHgrFu3DiET13+x0XG6GIwGXGbMdGBVuCp15cqVOKAnZtDCDRtgQBxDKrADvDW+MnXqVA6q8r44yM3NjWlPEG9whil3PaYmQPxjroHDo/WDHYt7dgLyOWnSJNsEmW6P1atXP/fcc0wZgeXGjRsjd1bMrVmzxl4Hi0TsVbKwlhyE2rx5Mwe2uJ8TZ6TBulZUVNA3O2Zm4N9PPvkEQaP5RTDeFDeyS9iEmjx58OBBhohwNN27d+cmaRRhZrnfxYsXuRVYyyuV2TmNlSEjIwMuw5hxFGZbzLpL9Nbm48aN41TngB48M2syAJROfFUThcgq5RmdB89XMutjDx06xOVYqFjLly+HCLU9PecWUTpAdwfnZ8aMGahwkAX8BZmBAweGn1+JZsBW+tZbb7m/gjNcuobQ5MMPP0RWw2yX7gZVn5tzBM+YQbZjbp1u/5JCyIFPIQQNRc+ePd3rvyKhdxk3bobLHxx2GDrGr1cV5xEEcmtR+zzcud8WnyaGRpBpR1OROwvWHD99wHUrzZ0u6sDsK20XWiS6jaHD4MOgoRwgHbi5lumxtrUd91GdOHEiAlTuqWjO2+UwZcqUYcOGFRYW2itf8Dq2b9/uKGE8o30jz8KJRBen0JvwNbmX+yFubJXfo4lEl+Tw10MdWcWTsl/KbEUafkv1u0tw5OTksG75XcDfT4lEfwYsYBoHAvowv9zmFy5wYMWc8VsN69n2uFQJB3jx0IaoiOyg48/To9qxxrNdhakZYVa0B+BYz9bqcBpsmMtaqxkIITwdKmT9sWPHzFQteKysrCzHSAqM2OLFi+0IhFPCjXHD9Wb5Q11dXXZ2tr1hhvvrOIbrNYv/ed/gZbEmERzgShhYDqpmZmY6xhoi0b5Yeusw00UZ2PgFPwsXLuQiHfOw0By4Y0VFBQqN09rMeHHfvn2RSSTliNZg29kzjYwhnSVLljBNPK/jWTjMhMs4FGV25ULKS5cuRYmdOHEiEp1O5x4LM9GmX+HgeiTLWJRnYi6LtV+046V7FiDXHx0/fhzCK+SbbWeCAyrhlVde+fjjj0PuyeEH5AJEg5/mMEG5HzNnzjTbpaOWIHTA9WF+22zo0KGcmVVVVQXhgrq4f/9+6A/zywVGIU6YMKGtHTBHdnHrZcuW5ebmQmjbXQj8mcHKysqSkhIKIKj1kCn7/fq8m1ZfLyOECFb/wQEAuzYd7t+djt86MvfXI67F/zGxE4kZUHHiWsjposGBjeenfaK4C80vV44SsNP0fJaWlFhw4TQ3FnX0G4UsokejJKYCpyS+zfTu3Ts/P//zzz9vbGx0f2q2Pw8O3CFXf/zxR78ZEjGDcsdmauE7ixxfxI1mRDE/f0xRn5iShOKBBOakUU4+DejbDDlpVAghEoPpsW9WOCQS2anWKiMp/6bgYNfQq6++umHDhtu3bzs+4uSaMGzbti34FxQTSVv78gEDBnj22UD/FhQUQO5w5z7HdoTZ2dkhl8UmvsfC74mEEB0EWCeuyHDsbNF+4c/DBnslfIqn5pUdjaSmpqb4vsm1JP369Yv73kihqKgozBRRkJycDKn1wgsvdOrUSQ21w9LyWieEEKLDCQ7Q2NhYWlq6a9eu2tpa3ywmJeXk5EBqaC2lkOAQQoh2Ssq/e/vk5OSnnnrqiSeeKC8vr6ioqKqqunLlSl1dXUpKSlpaWp8+fbKzs6E2zO5sQgghhJDgiJNOnToNj6L3IYQQQvwnSVYRCCGEEEKCQwghhBAdWHBw062455wK0VxY2eLeYVYIIUS7FBypqakRazNXIdoaVjZWPCGEEB1FcKSlpeHv9evXPTcMFaJ1QTVDZTMVTwghREcRHF26dIHpv3nzZk1NDf5qbEW0EahaqGDV1dX4iyrHH4wWQgjRvkhqiVBoaGi4du0a404h2hqojW7dummrWSGE6HCCg9TV1UFz1NfXq5NDtEkdTUpKTU1V34YQQnR0wSGEEEIIEYz24RBCCCGEBIcQQgghJDiEEEIIISQ4hBBCCCHBIYQQQggJDiGEEEIICQ4hhBBCSHAIIYQQQkhwCCGEEEKCQwghhBASHEIIIYQQEhxCCCGEkOAQQgghhASHEEIIIYQEhxBCCCEkOIQQQgghJDiEEEIIIcEhhBBCCAkOIYQQQggJDiGEEEJIcAghhBCig/B/AQYAVV6XDFHFxT0AAAAASUVORK5CYII=";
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
        return PrefStore.getBoolean("bat.use", true);
    }
    
    /**
     * Only the stored flag changes here; nothing in this class restarts or stops
     * NASWallBatService.
     */
    public static void setIsUseChargeLockScreen(boolean flag) {
        PrefStore.putBoolean("bat.use", flag);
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
        void OnSuccess(NASWallAdInfo data, String data2);
		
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
            String itemId,
            String itemName,
            int price,
            int season,
            String error);	

        /**
        * 포인트 부족으로 아이템 구매처리를 수행할 수 없음
        */
        void OnNotEnoughPoint(
            String itemId,
            String itemName,
            int price);

        /**
        * 구매 처리가 정상적으로 수행되지 않음
        */
        void OnError(
            String itemId,
            String itemName,
            int price,
            int severa);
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
