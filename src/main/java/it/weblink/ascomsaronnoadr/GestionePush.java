/*
 * Keeps push-related settings in the private "PUSH_PREFERENCES" shared preferences: the last news
 * and coupon ids received, whether the privacy popup is still due, and whether push notifications
 * are accepted.
 */
package it.weblink.ascomsaronnoadr;

import android.content.Context;
import android.content.SharedPreferences;

public class GestionePush {






	/**
	 * commit writes synchronously, so the value is stored before GCMIntentService sends its
	 * refresh broadcast.
	 */
	public static void setFlag(Context ctx,String key,int id){
		SharedPreferences pref = ctx.getSharedPreferences("PUSH_PREFERENCES", Context.MODE_PRIVATE);
		SharedPreferences.Editor mod_pref = pref.edit();
		mod_pref.putInt(key, id);
		mod_pref.commit();
	}

	public static int getFlag(Context ctx,String key){
		SharedPreferences pref = ctx.getSharedPreferences("PUSH_PREFERENCES", Context.MODE_PRIVATE);
		// 0 is returned when no id is stored for that key.
		return pref.getInt(key, 0);
	}

	public static boolean haNotifiche(Context ctx){
		int nNews = getFlag(ctx, "news");
		int nCoupon = getFlag(ctx, "coupon");
		// For example, news 12 and coupon 0 sum to 12, so true; both unset sum to 0, so false.
		if(nNews+nCoupon>0){
			return true;
		}else{
			return false;
		}

	}



	public static boolean visualizzaPopupPrivacy(Context ctx){
		SharedPreferences pref = ctx.getSharedPreferences("PUSH_PREFERENCES", Context.MODE_PRIVATE);
		return pref.getBoolean("vis_popup_privacy", true);
	}

	public static void disattivaPopupPrivacy(Context ctx){
		SharedPreferences spref = ctx.getSharedPreferences("PUSH_PREFERENCES", Context.MODE_PRIVATE);
		SharedPreferences.Editor mod_pref = spref.edit();
		mod_pref.putBoolean("vis_popup_privacy", false);
		mod_pref.commit();
	}

	public static boolean ricevoNotifichePush(Context ctx){
		SharedPreferences pref = ctx.getSharedPreferences("PUSH_PREFERENCES", Context.MODE_PRIVATE);
		// Defaults to true, so pushes are shown until the user turns them off.
		return pref.getBoolean("ricevo_push", true);
	}

	public static void attivaDisattivaNotifichePush(Context ctx,boolean stato){
		SharedPreferences pref = ctx.getSharedPreferences("PUSH_PREFERENCES", Context.MODE_PRIVATE);
		SharedPreferences.Editor mod_pref = pref.edit();
		mod_pref.putBoolean("ricevo_push", stato);
		mod_pref.commit();
	}



}
