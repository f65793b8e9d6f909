/*
 * Persists the app's local state in dati.sqlite through the Database helper: the credentials in
 * row 1 of utente, cached JSON text under fixed keys of the json table, and one row per shop in
 * negozi. Every method opens its own Database, does its work and closes it, so no connection or
 * cursor is shared between calls and they can run in any order. On first use, open copies the
 * asset file into the app's files directory. The json-table readers turn a missing row or
 * unparsable text into an empty JSON value.
 */
package it.alessio.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryDB {

  /**
   * Reports whether the user is logged out: true only when both username and password in row 1 are
   * empty strings, which is the state logout leaves behind.
   */
  public static boolean seNonRegistrato(Context ctx) {
    Database db = new Database(ctx, "dati.sqlite");
    db.open();
    String username, password;
    // Row 1 is the only credentials row that any method here reads or writes.
    Cursor cursor = db.selectSQL("utente", new String[] {"username", "password"}, "id_utente=?", new String[] {"1"});
    cursor.moveToFirst();
    username = cursor.getString(0);
    password = cursor.getString(1);
    cursor.close();
    db.close();
    if (username.equals("") && password.equals("")) {
      return true;
    } else return false;
  }

  /**
   * Returns the stored username as is, which is an empty string after logout.
   */
  public static String nickDaDB(Context ctx) {
    Database db = new Database(ctx, "dati.sqlite");
    db.open();
    String nick;
    Cursor cursor = db.selectSQL("utente", new String[] {"username"}, "id_utente=?", new String[] {"1"});
    cursor.moveToFirst();
    nick = cursor.getString(0);
    cursor.close();
    db.close();
    return nick;
  }

  public static String passwordDaDB(Context ctx) {
    Database db = new Database(ctx, "dati.sqlite");
    db.open();
    String password;
    Cursor cursor = db.selectSQL("utente", new String[] {"password"}, "id_utente=?", new String[] {"1"});
    cursor.moveToFirst();
    password = cursor.getString(0);
    cursor.close();
    db.close();
    return password;
  }

  /**
   * Logs out by blanking both credentials rather than deleting row 1, so the readers above still
   * find the row.
   */
  public static void logout(Context ctx) {
    Database db = new Database(ctx, "dati.sqlite");
    db.open();
    ArrayList<Object> set = new ArrayList<Object>();
    set.add("");
    set.add("");
    ArrayList<Object> where = new ArrayList<Object>();
    where.add(1);
    // update binds the SET values first and the WHERE values after them: the two empty strings
    // take placeholders 1 and 2, and the Integer 1 takes placeholder 3 through bindLong.
    db.update("utente", "username=?, password=?", set, "id_utente=?", where);
    db.close();
  }

  /**
   * Upserts the home JSON text under key "home": the select only checks whether the key already
   * has a row, and so decides between update and insert.
   */
  public static void salvaHomeNelDB(Context ctx, String home) {
    Database db = new Database(ctx, "dati.sqlite");
    db.open();
    Cursor cursor = db.selectSQL("json", new String[] {"value"}, "key=?", new String[] {"home"});
    if (cursor.moveToFirst()) {
      ArrayList<Object> set = new ArrayList<Object>();
      set.add(home);
      ArrayList<Object> where = new ArrayList<Object>();
      where.add("home");
      db.update("json", "value=?", set, "key=?", where);
    } else {
      ArrayList<Object> set = new ArrayList<Object>();
      set.add("home");
      set.add(home);
      // The columns are key then value, so set must hold the key first and the JSON text second to
      // match placeholders 1 and 2.
      db.insert("json", "key, value", set);
    }
    cursor.close();
    db.close();
  }

  /**
   * Parses the stored home text into a JSONObject; an absent row gives an empty object, and text
   * that is not a JSON object is caught and also yields an empty object.
   */
  public static JSONObject getHomeDalDB(Context ctx) {
    Database db = new Database(ctx, "dati.sqlite");
    db.open();
    JSONObject home;
    try {
      Cursor cursor = db.selectSQL("json", new String[] {"value"}, "key=?", new String[] {"home"});
      if (cursor.moveToFirst()) {
        home = new JSONObject(cursor.getString(0));
      } else {
        home = new JSONObject();
      }
      cursor.close();
      db.close();
    } catch (JSONException e) {
      db.close();
      home = new JSONObject();
    }
    return home;
  }

  /**
   * Same upsert as the home variant, under key "news"; the text is stored unparsed, so only
   * getNewsDalDB checks that it is a JSON array.
   */
  public static void salvaNewsNelDB(Context ctx, String news) {
    Database db = new Database(ctx, "dati.sqlite");
    db.open();
    Cursor cursor = db.selectSQL("json", new String[] {"value"}, "key=?", new String[] {"news"});
    if (cursor.moveToFirst()) {
      ArrayList<Object> set = new ArrayList<Object>();
      set.add(news);
      ArrayList<Object> where = new ArrayList<Object>();
      where.add("news");
      db.update("json", "value=?", set, "key=?", where);
    } else {
      ArrayList<Object> set = new ArrayList<Object>();
      set.add("news");
      set.add(news);
      db.insert("json", "key, value", set);
    }
    cursor.close();
    db.close();
  }

  /**
   * news is reassigned on every path, so callers get an empty array both when no row exists and
   * when the text fails to parse.
   */
  public static JSONArray getNewsDalDB(Context ctx) {
    Database db = new Database(ctx, "dati.sqlite");
    db.open();
    JSONArray news = new JSONArray();
    Cursor cursor = db.selectSQL("json", new String[] {"value"}, "key=?", new String[] {"news"});
    if (cursor.moveToFirst()) {
      try {
        news = new JSONArray(cursor.getString(0));
      } catch (JSONException e) {
        news = new JSONArray();
      }
    } else {
      news = new JSONArray();
    }
    cursor.close();
    db.close();
    return news;
  }

  /**
   * Replaces the whole negozi table with the given shops, one row per JSON object, stored as its
   * text in dati.
   */
  public static void salvaShopsNelDB(Context ctx, JSONArray shops) {
    Database db = new Database(ctx, "dati.sqlite");
    db.open();
    // The delete and all inserts share one transaction: if any getJSONObject or insert throws,
    // salvati stays false, endTransaction rolls back and the previous rows survive.
    db.beginTransaction();
    // Compiled once and rebound for each shop; the insert overload that takes a statement does not
    // close it, so it is closed after the loop.
    SQLiteStatement statement = db.getStatement("INSERT INTO negozi(dati) VALUES(?)");
    boolean salvati = false;
    try {
      db.delete("negozi");
      for (int i=0; i<shops.length(); i++) {
        ArrayList<Object> set = new ArrayList<Object>();
        set.add(shops.getJSONObject(i).toString());
        db.insert(statement, set);
      }
      salvati = true;
    } catch(Exception e) {
      e.printStackTrace();
    }
    statement.close();
    db.endTransaction(salvati);
    db.close();
  }

  /**
   * Rebuilds the array from every negozi row, since selection and its arguments are null.
   */
  public static JSONArray getShopsDalDB(Context ctx) {
    Database db = new Database(ctx, "dati.sqlite");
    db.open();
    JSONArray shops = new JSONArray();
    Cursor cursor;
    cursor = db.selectSQL("negozi", new String[] {"dati"}, null, null);
    if (cursor.moveToFirst()) {
      do {
        try {
          // A row whose text is not a JSON object is skipped silently, so the result can be
          // shorter than the row count.
          shops.put(new JSONObject(cursor.getString(0)));
        } catch (JSONException e) {
        }
      } while (cursor.moveToNext());
    }
    cursor.close();
    db.close();
    return shops;
  }

  /**
   * Upsert of the macro category JSON text under key "macro", with the same steps as the home
   * variant.
   */
  public static void salvaMacrocategorieNelDB(Context ctx, String macro) {
    Database db = new Database(ctx, "dati.sqlite");
    db.open();
    Cursor cursor = db.selectSQL("json", new String[] {"value"}, "key=?", new String[] {"macro"});
    if (cursor.moveToFirst()) {
      ArrayList<Object> set = new ArrayList<Object>();
      set.add(macro);
      ArrayList<Object> where = new ArrayList<Object>();
      where.add("macro");
      db.update("json", "value=?", set, "key=?", where);
    } else {
      ArrayList<Object> set = new ArrayList<Object>();
      set.add("macro");
      set.add(macro);
      db.insert("json", "key, value", set);
    }
    cursor.close();
    db.close();
  }

  /**
   * Reads key "macro" back as a JSONArray, empty on a missing row or a parse error.
   */
  public static JSONArray getMacrocategorieDalDB(Context ctx) {
    Database db = new Database(ctx, "dati.sqlite");
    db.open();
    JSONArray macro = new JSONArray();
    Cursor cursor = db.selectSQL("json", new String[] {"value"}, "key=?", new String[] {"macro"});
    if (cursor.moveToFirst()) {
      try {
        macro = new JSONArray(cursor.getString(0));
      } catch (JSONException e) {
        macro = new JSONArray();
      }
    } else {
      macro = new JSONArray();
    }
    cursor.close();
    db.close();
    return macro;
  }

  /**
   * Upsert under key "sotto"; getSottocategorieDalDB expects a JSON array there.
   */
  public static void salvaSottocategorieNelDB(Context ctx, String sotto) {
    Database db = new Database(ctx, "dati.sqlite");
    db.open();
    Cursor cursor = db.selectSQL("json", new String[] {"value"}, "key=?", new String[] {"sotto"});
    if (cursor.moveToFirst()) {
      ArrayList<Object> set = new ArrayList<Object>();
      set.add(sotto);
      ArrayList<Object> where = new ArrayList<Object>();
      where.add("sotto");
      db.update("json", "value=?", set, "key=?", where);
    } else {
      ArrayList<Object> set = new ArrayList<Object>();
      set.add("sotto");
      set.add(sotto);
      db.insert("json", "key, value", set);
    }
    cursor.close();
    db.close();
  }

  /**
   * Same read as getMacrocategorieDalDB, for key "sotto".
   */
  public static JSONArray getSottocategorieDalDB(Context ctx) {
    Database db = new Database(ctx, "dati.sqlite");
    db.open();
    JSONArray sotto = new JSONArray();
    Cursor cursor = db.selectSQL("json", new String[] {"value"}, "key=?", new String[] {"sotto"});
    if (cursor.moveToFirst()) {
      try {
        sotto = new JSONArray(cursor.getString(0));
      } catch (JSONException e) {
        sotto = new JSONArray();
      }
    } else {
      sotto = new JSONArray();
    }
    cursor.close();
    db.close();
    return sotto;
  }

  /**
   * Logs in by overwriting row 1's credentials; it never inserts, so it only takes effect when row
   * 1 already exists.
   */
  public static void salvaAccessoDB(Context ctx, String username, String password) {
    Database db = new Database(ctx, "dati.sqlite");
    db.open();
    ArrayList<Object> set = new ArrayList<Object>();
    set.add(username);
    set.add(password);
    ArrayList<Object> where = new ArrayList<Object>();
    where.add(1);
    // Placeholders 1 and 2 get username and password, and placeholder 3 gets the id, as in logout.
    db.update("utente", "username=?, password=?", set, "id_utente=?", where);
    db.close();
  }
}
