package it.alessio.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Database extends SQLiteOpenHelper {
  
  public SQLiteDatabase database;
  
  private Context ctx;
  private String DATABASE_PATH; //path del database sul dispositivo, vedere il costruttore
  private String DATABASE_NAME; //nome del database
  
  /**
   * Costruttore del database con il file .sqlite.
   * @param context contesto dell'applicazione (Activity.getApplicationContext()).
   * @param databaseName nome del file .sqlite contenuto nella cartella "assets".
   */
  public Database(Context context, String databaseName) {
    super(context, databaseName, null, 1);
    this.ctx = context;
    this.DATABASE_PATH = context.getFilesDir().getAbsolutePath();
    this.DATABASE_NAME = databaseName;
  }

  /**
   * Controlla se il database è stato copiato sul dispositivo.
   * @return true se esiste, false altrimenti.
   */
  public boolean databaseExist() {
    File db = new File(DATABASE_PATH + File.separator + DATABASE_NAME);
    return db.exists();
  }

  /**
   * Copia il database preso dalla cartella assets nei file dell'applicazione
   * @throws IOException
   */
  private void copyDatabase() throws IOException {
    InputStream INdb = ctx.getAssets().open(DATABASE_NAME);
    OutputStream OUTdb = new FileOutputStream(DATABASE_PATH + File.separator+ DATABASE_NAME);
    try {
      byte[] b = new byte[1024];
      int x;
      while ((x = INdb.read(b)) > 0) OUTdb.write(b, 0, x);
      OUTdb.flush();
    } finally {
      OUTdb.close();
      INdb.close();
    }
  }

  /**
   * Si occupa di far apparire il database sul dispositivo con il permesso in lettura e in scrittura. 
   * Dopodiche esegue l'apertura del database.
   */
  public void open() {
    try {
      if (!databaseExist()) copyDatabase();
      database = SQLiteDatabase.openDatabase(DATABASE_PATH + File.separator + DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE);
    } catch (Exception e) {
      e.printStackTrace();
    }
  } 

  @Override
  public void close() {
    if (database != null) database.close();
    super.close();
  }

  public void beginTransaction() {
    if (database != null) database.beginTransaction();
  }
  
  public void endTransaction(boolean successful) {
    if (database != null) {
      if (successful) database.setTransactionSuccessful();
      database.endTransaction();
    }
  }
  
  public SQLiteStatement getStatement(String sql) {
    return database.compileStatement(sql);
  }
  
  public void delete() {
    File db = new File(DATABASE_PATH + File.separator + DATABASE_NAME);
    db.delete();
  }
  
  public void rename(String newName) {
    File oldDb = new File(DATABASE_PATH + File.separator + DATABASE_NAME);
    File newDb = new File(DATABASE_PATH + File.separator + newName);
    oldDb.renameTo(newDb);
  }
  
  @Override
  public void onCreate(SQLiteDatabase db) {
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    
  }
  
  public void insert(String table, String columns, ArrayList<Object> params) {
    String sql = "INSERT INTO " + table + " (" + columns + ") VALUES ";
    for(int i=0; i<params.size(); i++) {
      if(i==0) sql += "(?";
      else sql += ",?";
    }
    sql += ")";
    SQLiteStatement statement = database.compileStatement(sql);
    bind(statement, params, 0);
    statement.executeInsert();
    statement.close();
  }
  
  public void insert(SQLiteStatement statement, ArrayList<Object> params) {
    bind(statement, params, 0);
    statement.executeInsert();
  }
  
  public void update(String table, String columnsToChange, ArrayList<Object> newParams, String condition, ArrayList<Object> oldParams) {
    String sql = "UPDATE " + table + " SET " + columnsToChange + " WHERE " + condition;
    SQLiteStatement statement = database.compileStatement(sql);
    bind(statement, newParams, 0);
    bind(statement, oldParams, newParams.size());
    statement.executeUpdateDelete();
    statement.close();
  }
  
  public void delete(String table) {
    String sql = "DELETE FROM " + table;
    database.execSQL(sql);
  }
  
  public void delete(String table, String condition, ArrayList<Object> params) {
    String sql = "DELETE FROM " + table + " WHERE " + condition;
    SQLiteStatement statement = database.compileStatement(sql);
    bind(statement, params, 0);
    statement.executeUpdateDelete();
    statement.close();
  }

  /**
   * Metodo pubblico per eseguire una generica SELECT sql.
   * @param columns null in caso di "SELECT *", altrimenti i nomi delle colonne da prendere.
   * @param selection condizione che devono avere i risultati per essere presi, es. "id_utente=? AND id_prodotto=?". null per nessuna condizione.
   * @param selectionArgs i dati per la condizione. null per nessuna condizione.
   */
  public Cursor selectSQL(String table, String columns[], String selection, String selectionArgs[]) {
    return database.query(table, columns, selection, selectionArgs, null, null, null);
  }
  
  public Cursor selectSQL(String table, String columns[], String selection, String selectionArgs[], String groupBy, String having, String orderBy, boolean strip) {
    return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
  }
  
  public Cursor selectSQL(boolean distinct, String table, String columns[], String selection, String selectionArgs[], String groupBy, String having, String orderBy, String limit, boolean strip) {
    return database.query( distinct,  table,  columns,  selection,  selectionArgs,  groupBy,  having,  orderBy,  limit);
  }
  
  private void bind(SQLiteStatement s, ArrayList<Object> params, int start) {
    for(int i=0; i<params.size(); i++) {
      if(params.get(i) instanceof Float) s.bindDouble((i+start+1), (float) params.get(i));
      if(params.get(i) instanceof Double) s.bindDouble((i+start+1), (double) params.get(i));
      else if(params.get(i) instanceof Integer) s.bindLong((i+start+1), (int) params.get(i));
      else if(params.get(i) instanceof Long) s.bindLong((i+start+1), (long) params.get(i));
      else if(params.get(i) instanceof String) s.bindString((i+start+1), (String) params.get(i));
    }
  }
  
}
