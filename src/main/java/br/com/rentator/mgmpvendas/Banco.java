/*
 * Manages the app's local SQLite store for a point-of-sale flow. It creates the tables, writes
 * rows through generic insert, update and delete methods, and answers the screens through many
 * fixed queries. Each query returns either a list of string maps or a single string. All writes
 * share the public ContentValues field valores: callers fill it, then call Insert or Update with a
 * table name. Items of the sale in progress sit in itemcomanda, while recorded sales go to
 * mcomanda with their items in mitemcomanda. In mcomanda, an empty fechamento marks rows counted
 * by the summaries, and enviado = '0' marks rows not yet sent. Every column is read with
 * getString, so numbers come back as text and SQL NULL comes back as null.
 */
package br.com.rentator.mgmpvendas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteAbortException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Extends SQLiteOpenHelper, so the platform opens the database file lazily on the first
 * getWritableDatabase call and runs onCreate only when that file does not yet exist.
 */
public class Banco extends SQLiteOpenHelper{

	
	public Banco(Context context) {
		// The name and version come from Config; the null cursor factory selects the default
		// cursors. Raising the version makes the platform call onUpgrade on an existing file
		// instead of onCreate.
		super(context, Config.DATABASE_NAME , null, Config.DATABASE_VERSION);
		
	}
	
	/**
	 * Builds seven tables: grupos, produtos, itemcomanda, mcomanda, mitemcomanda, config and
	 * sangria. IF NOT EXISTS lets the statements run again without error. SQLite gives the DECIMAL
	 * columns numeric affinity, so defaults such as '0.0000' are stored as numbers.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		  //SQL para criar as tabelas do Banco
									   
		  String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `grupos` ( ";
		         CREATE_TABLE += "`id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ";
		         CREATE_TABLE += "`nome` VARCHAR(30) DEFAULT NULL, ";
		         CREATE_TABLE += "`subgrupo` VARCHAR(150) NOT NULL ";
		         CREATE_TABLE += ") ";			 
		  db.execSQL(CREATE_TABLE); 	
			  
		  // Column order matters here: consultaitensp reads SELECT * by position, from 0 id and 1
		  // idgrupo through 5 preco_v, 7 datainicial and 15 text4. Inserting or moving a column
		  // shifts all of those indexes.
		  CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `produtos` ( ";
		  CREATE_TABLE += "`id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,";
		  CREATE_TABLE += "`idgrupo` INTEGER DEFAULT '0',";
	      CREATE_TABLE += "`descricao` VARCHAR(40) DEFAULT NULL,";
		  CREATE_TABLE += "`ativo` VARCHAR(1) NOT NULL DEFAULT 'S',";
		  CREATE_TABLE += "`qtde` DECIMAL(19,4) DEFAULT '0.0000',";
		  CREATE_TABLE += "`preco_v` DECIMAL(19,4) DEFAULT '0.0000',";
		  CREATE_TABLE += "`preco_v2` DECIMAL(19,4) DEFAULT '0.0000',";
	      CREATE_TABLE += "`datainicial` VARCHAR(45) NULL,";
	      CREATE_TABLE += "`abertura` VARCHAR(45) NULL,";
	      CREATE_TABLE += "`classificacao` VARCHAR(45) NULL,";
	      CREATE_TABLE += "`local` VARCHAR(45) NULL,";
	      CREATE_TABLE += "`image` VARCHAR(100) NULL,";
	      CREATE_TABLE += "`text1` VARCHAR(100) NULL,";
	      CREATE_TABLE += "`text2` VARCHAR(100) NULL,";
	      CREATE_TABLE += "`text3` VARCHAR(100) NULL,";
	      CREATE_TABLE += "`text4` VARCHAR(100) NULL";
		  CREATE_TABLE += ") ";
		  
		  db.execSQL(CREATE_TABLE); 
		  
		  
		  // Holds the items of the sale being built; consultavalortotal and consultaqtdetotal sum
		  // this whole table, with no filter.
		  CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `itemcomanda` ( ";
		  CREATE_TABLE += "`id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ";
		  CREATE_TABLE += "`idproduto` INTEGER DEFAULT '0', ";
		  CREATE_TABLE += "`descricao` varchar(150) DEFAULT NULL, ";
		  CREATE_TABLE += "`qtde` decimal(19,4) DEFAULT '0.0000', ";
		  CREATE_TABLE += "`valor` decimal(19,4) DEFAULT '0.0000') ";
		  
		  db.execSQL(CREATE_TABLE); 
		  
		  // consultaenviamcomanda reads these columns by position, id at 0 through chave at 11, so
		  // the order must stay fixed. When an insert omits data, CURRENT_TIMESTAMP fills it with
		  // the UTC text 'YYYY-MM-DD HH:MM:SS'.
		  CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `mcomanda` ( ";
		  CREATE_TABLE += "`id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ";
		  CREATE_TABLE += "`qtdetotal` decimal(19,4) DEFAULT '0.0000', ";
		  CREATE_TABLE += "`valortotal` decimal(19,4) DEFAULT '0.0000', ";
		  CREATE_TABLE += "`data` TIMESTAMP DEFAULT CURRENT_TIMESTAMP, ";
		  CREATE_TABLE += "`dinheiro` decimal(19,4) DEFAULT '0.0000', ";
		  CREATE_TABLE += "`cartao` decimal(19,4) DEFAULT '0.0000',";
		  // The empty-string default is the marker the open-sale queries test with fechamento =
		  // '', and the unsent queries test with fechamento != ''.
		  CREATE_TABLE += "`fechamento` VARCHAR(50) DEFAULT '', ";
		  CREATE_TABLE += "`nome` VARCHAR(255) DEFAULT NULL, ";
		  CREATE_TABLE += "`cpf` VARCHAR(11) DEFAULT NULL, ";
		  CREATE_TABLE += "`endereco` VARCHAR(255) DEFAULT NULL, ";
		  CREATE_TABLE += "`enviado` VARCHAR(1) DEFAULT '0', ";
		  CREATE_TABLE += "`chave` VARCHAR(100) DEFAULT '0' ) ";
		  
		  db.execSQL(CREATE_TABLE); 
		  
		  // Items of recorded sales. consulta_ivendas finds them by idmcomanda, while
		  // consultaresumo joins them to mcomanda through chave, so both links have to be filled
		  // for an item to show in both places.
		  CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `mitemcomanda` ( ";
		  CREATE_TABLE += "`id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ";
		  CREATE_TABLE += "`idmcomanda` INTEGER DEFAULT '0', ";
		  CREATE_TABLE += "`idproduto` INTEGER DEFAULT '0', ";
		  CREATE_TABLE += "`descricao` varchar(150) DEFAULT NULL, ";
		  CREATE_TABLE += "`qtde` decimal(19,4) DEFAULT '0.0000', ";
		  CREATE_TABLE += "`valor` decimal(19,4) DEFAULT '0.0000', ";
		  CREATE_TABLE += "`chave` VARCHAR(100) DEFAULT '0' , ";
		  CREATE_TABLE += "`enviado` VARCHAR(1) DEFAULT '0') ";
		  
		  db.execSQL(CREATE_TABLE); 
		  
		  // Key/value settings. Each lookup method reads valor for one fixed variavel and falls
		  // back to its own default when no row exists.
		  CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `config` ( ";
		  CREATE_TABLE += "`id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ";
		  CREATE_TABLE += "`variavel` VARCHAR(100) NOT NULL DEFAULT '0', ";
		  CREATE_TABLE += "`valor` VARCHAR(100) NOT NULL DEFAULT '0') ";
		  
		  db.execSQL(CREATE_TABLE);
		  
		  // Rows with status '0' are the ones listed by consulta_sangrias and summed by
		  // consulta_totalsangria.
		  CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `sangria` ( ";
		  CREATE_TABLE += "`id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ";
		  CREATE_TABLE += "`descricao` VARCHAR(30) DEFAULT NULL, ";
		  CREATE_TABLE += "`preco` DECIMAL(19,4) DEFAULT '0.0000', ";
		  CREATE_TABLE += "`status` VARCHAR(1) DEFAULT '0' ";
		  CREATE_TABLE += ") ";
		  
		  db.execSQL(CREATE_TABLE);
		  
	  }
	/**
	 * Empty, so a higher Config.DATABASE_VERSION leaves an existing database with the tables it
	 * already has. Changes made in onCreate reach only databases created from scratch.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {



	}

	/**
	 * Shared by Insert and Update as the column values to write. No method here clears it, so keys
	 * put for one write stay for the next one unless the caller clears them.
	 */
	public ContentValues valores = new ContentValues();

	 /**
	  * Returns the new row id that SQLiteDatabase.insert reports, or -1 when the insert fails. The
	  * database is closed afterwards, and the next query reopens it through getWritableDatabase.
	  */
	 long Insert(String tabela)
	 {   
	  SQLiteDatabase db = this.getWritableDatabase();

	  long i = db.insert(tabela, null, valores);
	   
	  db.close();    
	  return i;
	 }
	 /**
	  * The where text goes to SQLite as is, with no bound arguments, so literals inside it must be
	  * quoted by the caller. A null where updates every row, and the count of changed rows is
	  * discarded.
	  */
	 public void Update(String tabela, String where)
	 {    
	  SQLiteDatabase db = this.getWritableDatabase();
	  db.update(tabela, valores, where, null);

	 }
	 /**
	  * Same raw where handling as Update. A null where deletes every row in the table.
	  */
	 public void Delete(String tabela, String Where)
	 {
	  SQLiteDatabase db = this.getWritableDatabase();
	  db.delete(tabela, Where, null);
	  db.close(); 
	 }
	 
	 /**
	  * Returns one map per group with keys id and nome, ordered by name. The query pattern below
	  * repeats in most methods: moveToFirst returns false on an empty result, which leaves an
	  * empty list, and only SQLiteAbortException is caught, so other SQLite errors reach the
	  * caller.
	  */
	 ArrayList<HashMap<String, String>> consultagrupos(){
			ArrayList<HashMap<String, String>> consulta = new ArrayList<HashMap<String, String>>();
				try{
				String Sql = "SELECT id,nome FROM grupos ORDER BY nome ASC";
				Cursor cursor = this.getWritableDatabase().rawQuery(Sql, null);
				// The do/while visits the first row before testing moveToNext, so no row is
				// skipped.
				if (cursor.moveToFirst()) {
					do {					
						HashMap<String, String> map = new HashMap<String, String>();			
						map.put("id", cursor.getString(0));
						map.put("nome", cursor.getString(1));
						consulta.add(map);			
					}while(cursor.moveToNext());
				}
				cursor.close();
			}
			catch(SQLiteAbortException e){
					Log.v("erro", e.toString());
			}	
			
			return consulta ;
		}
	 
	 /**
	  * Products of one group, with keys id, descricao and preco_v. The group id is bound as a
	  * query argument rather than spliced into the SQL.
	  */
	 ArrayList<HashMap<String, String>> consultaprodutos(String idgrupo){
			ArrayList<HashMap<String, String>> consulta = new ArrayList<HashMap<String, String>>();
				try{
				String Sql = "SELECT id,descricao,preco_v FROM produtos WHERE idgrupo = ? ORDER BY descricao ASC";
				Cursor cursor = this.getWritableDatabase().rawQuery(Sql, new String[]{String.valueOf(idgrupo)});
				if (cursor.moveToFirst()) {
					do {					
						HashMap<String, String> map = new HashMap<String, String>();			
						map.put("id", cursor.getString(0));
						map.put("descricao", cursor.getString(1));
						map.put("preco_v", cursor.getString(2));
						consulta.add(map);			
					}while(cursor.moveToNext());
				}
				cursor.close();
			}
			catch(SQLiteAbortException e){
					Log.v("erro", e.toString());
			}	
			
			return consulta ;
		}
	 
	 /**
	  * Current sale items, newest first. The keys Descricao and Valor are capitalized, unlike the
	  * other methods, so readers of these maps must use exactly those spellings.
	  */
	 ArrayList<HashMap<String, String>> consultaitens(){
			ArrayList<HashMap<String, String>> consulta = new ArrayList<HashMap<String, String>>();
				try{
				String Sql = "SELECT id,idproduto,descricao,qtde,valor FROM itemcomanda ORDER BY id DESC";
				Cursor cursor = this.getWritableDatabase().rawQuery(Sql, null);
				if (cursor.moveToFirst()) {
					do {					
						HashMap<String, String> map = new HashMap<String, String>();			
						map.put("id", cursor.getString(0));
						map.put("idproduto", cursor.getString(1));
						map.put("Descricao", cursor.getString(2));
						map.put("qtde", cursor.getString(3));
						map.put("Valor",cursor.getString(4));
						consulta.add(map);			
					}while(cursor.moveToNext());
				}
				cursor.close();
			}
			catch(SQLiteAbortException e){
					Log.v("erro", e.toString());
			}	
			
			return consulta ;
		}
	 
	 /**
	  * Looks up one product by id and maps its columns by position. The key idproduto carries
	  * column 1 (idgrupo), qtde carries column 4, and Valor carries column 5 (preco_v). Columns 3
	  * (ativo) and 6 (preco_v2) are not read.
	  */
	 ArrayList<HashMap<String, String>> consultaitensp(String id){
			ArrayList<HashMap<String, String>> consulta = new ArrayList<HashMap<String, String>>();
				try{
				String Sql = "SELECT * FROM produtos Where id = ? ORDER BY id DESC";
				Cursor cursor = this.getWritableDatabase().rawQuery(Sql, new String[]{String.valueOf(id)});
				if (cursor.moveToFirst()) {
					do {					
						HashMap<String, String> map = new HashMap<String, String>();			
						map.put("id", cursor.getString(0));
						map.put("idproduto", cursor.getString(1));
						map.put("Descricao", cursor.getString(2));
						map.put("qtde", cursor.getString(4));
						map.put("Valor",cursor.getString(5));
						map.put("datainicial", cursor.getString(7));
						map.put("abertura",cursor.getString(8));
						map.put("classificacao",cursor.getString(9));
						map.put("local",cursor.getString(10));
						map.put("image",cursor.getString(11));
						map.put("text1",cursor.getString(12));
						map.put("text2",cursor.getString(13));
						map.put("text3",cursor.getString(14));
						map.put("text4",cursor.getString(15));
						consulta.add(map);			
					}while(cursor.moveToNext());
				}
				cursor.close();
			}
			catch(SQLiteAbortException e){
					Log.v("erro", e.toString());
			}	
			
			return consulta ;
		}
	 
	 /**
	  * Every item of every recorded sale. With no ORDER BY, SQLite does not promise any row order.
	  */
	 ArrayList<HashMap<String, String>> consultamitens(){
			ArrayList<HashMap<String, String>> consulta = new ArrayList<HashMap<String, String>>();
			
				try{
				String Sql = "SELECT id,idmcomanda,idproduto,descricao,qtde,valor FROM mitemcomanda";
				Cursor cursor = this.getWritableDatabase().rawQuery(Sql, null);
				if (cursor.moveToFirst()) {
					do {					
						HashMap<String, String> map = new HashMap<String, String>();			
						map.put("id", cursor.getString(0));
						map.put("idmcomanda", cursor.getString(1));
						map.put("idproduto", cursor.getString(2));
						map.put("descricao",cursor.getString(3));
						map.put("qtde", cursor.getString(4));
						map.put("valor", cursor.getString(5));
						consulta.add(map);			
					}while(cursor.moveToNext());
				}
				cursor.close();
			}
			catch(SQLiteAbortException e){
					Log.v("erro", e.toString());
			}	
			
			return consulta ;
		}
	 
	 
	 /**
	  * One map per mcomanda row whose fechamento is empty; every value is '', so the list size is
	  * the useful result. For example, three such rows give a list of size 3.
	  */
	 ArrayList<HashMap<String, String>> consultafechamento(){
		 ArrayList<HashMap<String, String>> consulta = new ArrayList<HashMap<String, String>>();
		 
			try{
			String Sql = "SELECT fechamento FROM mcomanda WHERE fechamento = ''";
			Cursor cursor = this.getWritableDatabase().rawQuery(Sql, null);
			if (cursor.moveToFirst()) {
				do {					
					HashMap<String, String> map = new HashMap<String, String>();			
					map.put("fechamento", cursor.getString(0));
					consulta.add(map);			
				}while(cursor.moveToNext());
			}
			cursor.close();
		}
		catch(SQLiteAbortException e){
				Log.v("erro", e.toString());
		}	
		
		return consulta ;
	 }
	 
	 /**
	  * Runs the same query as consultafechamento and returns the same shape, one entry per
	  * mcomanda row with an empty fechamento.
	  */
	 ArrayList<HashMap<String, String>> consultafechadas(){
		 ArrayList<HashMap<String, String>> consulta = new ArrayList<HashMap<String, String>>();
		 
			try{
			String Sql = "SELECT fechamento FROM mcomanda WHERE fechamento = ''";
			Cursor cursor = this.getWritableDatabase().rawQuery(Sql, null);
			if (cursor.moveToFirst()) {
				do {					
					HashMap<String, String> map = new HashMap<String, String>();			
					map.put("fechamento", cursor.getString(0));
					consulta.add(map);			
				}while(cursor.moveToNext());
			}
			cursor.close();
		}
		catch(SQLiteAbortException e){
				Log.v("erro", e.toString());
		}	
		
		return consulta ;
	 }
	 
	
	 /**
	  * One entry per sale whose fechamento is filled and whose enviado is still '0'. The list size
	  * counts the sales waiting to be sent.
	  */
	 public ArrayList<HashMap<String, String>> consultaenviado(){
		 ArrayList<HashMap<String, String>> consulta = new ArrayList<HashMap<String, String>>();
	
		 try{
				String Sql = "SELECT fechamento FROM mcomanda WHERE fechamento != '' AND enviado = '0'";
				Cursor cursor = this.getWritableDatabase().rawQuery(Sql, null);
				if (cursor.moveToFirst()) {
					do {					
						HashMap<String, String> map = new HashMap<String, String>();			
						map.put("fechamento", cursor.getString(0));
						consulta.add(map);			
					}while(cursor.moveToNext());
				
				}
				cursor.close();
		
			}
			catch(SQLiteAbortException e){
					Log.v("erro", e.toString());
			}	
		 	
			return consulta ;
	 }
	 
	 /**
	  * Full rows of unsent sales, oldest id first. LIMIT 0,20 means offset 0 and at most 20 rows.
	  * With 45 pending sales, a call returns the first 20; once those hold an enviado other than
	  * '0', the next call returns the following 20.
	  */
	 ArrayList<HashMap<String, String>> consultaenviamcomanda(){
		 ArrayList<HashMap<String, String>> consulta = new ArrayList<HashMap<String, String>>();
	
		 try{
				String Sql = "SELECT * FROM mcomanda WHERE fechamento != '' AND enviado = '0' ORDER BY id LIMIT 0,20";
				Cursor cursor = this.getWritableDatabase().rawQuery(Sql, null);
				if (cursor.moveToFirst()) {
					do {					
						HashMap<String, String> map = new HashMap<String, String>();			
						map.put("id", cursor.getString(0));
						map.put("qtdetotal", cursor.getString(1));
						map.put("valortotal",cursor.getString(2));
						map.put("data", cursor.getString(3));
						map.put("dinheiro", cursor.getString(4));
						map.put("cartao", cursor.getString(5));
						map.put("fechamento", cursor.getString(6));
						map.put("nome", cursor.getString(7));
						map.put("cpf", cursor.getString(8));
						map.put("endereco", cursor.getString(9));
						map.put("enviado",  cursor.getString(10));
						map.put("chave", cursor.getString(11));
						consulta.add(map);			
					}while(cursor.moveToNext());
				
				}
				cursor.close();
		
			}
			catch(SQLiteAbortException e){
					Log.v("erro", e.toString());
			}	
		 	
			return consulta ;
	 }
	 
	 /**
	  * Items of one recorded sale. The item id is aliased and keyed as id2, and chave is returned
	  * as well.
	  */
	 ArrayList<HashMap<String, String>> consulta_ivendas(String idmcomanda){
		 ArrayList<HashMap<String, String>> consulta = new ArrayList<HashMap<String, String>>();
			try{
					 
					String Sql = "SELECT mitemcomanda.id AS id2,mitemcomanda.idmcomanda,mitemcomanda.idproduto,mitemcomanda.descricao,mitemcomanda.qtde,mitemcomanda.valor, " +
								 "mitemcomanda.chave   FROM mitemcomanda WHERE idmcomanda = ?";
					Cursor cursor = this.getWritableDatabase().rawQuery(Sql, new String[]{String.valueOf(idmcomanda)});
					if (cursor.moveToFirst()) {
						do {					
							HashMap<String, String> map = new HashMap<String, String>();			
							map.put("id2", cursor.getString(0));
							map.put("idmcomanda", cursor.getString(1));
							map.put("idproduto", cursor.getString(2));
							map.put("descricao", cursor.getString(3));
							map.put("qtde", cursor.getString(4));
							map.put("valor", cursor.getString(5));
							map.put("chave", cursor.getString(6));
							consulta.add(map);			
						}while(cursor.moveToNext());
					}
					cursor.close();
				}
				catch(SQLiteAbortException e){
						Log.v("erro", e.toString());
				}	
				
				return consulta;
	 }
	 
	 /**
	  * A filtro of "pagamento" yields one map of totals; any other text yields one map per
	  * product. A null filtro throws from equals before the try can help.
	  */
	 ArrayList<HashMap<String, String>> consultaresumo(String filtro){
		 ArrayList<HashMap<String, String>> consulta = new ArrayList<HashMap<String, String>>();
			try{
				 if(filtro.equals("pagamento")){
					 // An aggregate with no GROUP BY always returns exactly one row. With two open
					 // sales of dinheiro 10 and 5 and cartao 0 and 20, the map holds vdinheiro 15,
					 // vcartao 20 and qtde 2. With no open sales, both sums are null and qtde is
					 // "0".
					 String Sql = " SELECT SUM(dinheiro) AS vdinheiro, SUM(cartao) AS vcartao, COUNT(*) AS qtde FROM mcomanda WHERE fechamento = ''";
					 
					 SQLiteDatabase db = this.getWritableDatabase();
					 
					 Cursor cursor = db.rawQuery(Sql, null);
						if (cursor.moveToFirst()) {
							do {					
								HashMap<String, String> map = new HashMap<String, String>();			
								map.put("vdinheiro", cursor.getString(0));
								map.put("vcartao",cursor.getString(1));
								map.put("qtde", cursor.getString(2));
								consulta.add(map);			
							}while(cursor.moveToNext());
						}
						cursor.close();
		
				 }
				 else{
					 
					 // The INNER JOINs drop any item whose chave matches no sale or whose
					 // idproduto matches no product. Two items of product 7, with valor 6 and 9
					 // and qtde 2 and 3, collapse into one row with valor 15 and qtde 5, while
					 // valorp is that product's current preco_v.
					 String Sql = " SELECT mitemcomanda.descricao, produtos.preco_v AS valorp , SUM(mitemcomanda.valor) AS valor, SUM(mitemcomanda.qtde) AS qtde FROM mitemcomanda INNER JOIN mcomanda ON mitemcomanda.chave = mcomanda.chave INNER JOIN produtos ON " +
							     "mitemcomanda.idproduto = produtos.id WHERE mcomanda.fechamento = '' GROUP BY idproduto ";
					 SQLiteDatabase db = this.getWritableDatabase();
					 Cursor cursor = db.rawQuery(Sql, null);
						if (cursor.moveToFirst()) {
							do {					
								HashMap<String, String> map = new HashMap<String, String>();			
								map.put("descricao", cursor.getString(0));
								map.put("valorp", cursor.getString(1));
								map.put("valor",cursor.getString(2));
								map.put("qtde", cursor.getString(3));
								consulta.add(map);			
							}while(cursor.moveToNext());
						}
						cursor.close();
				 }
					
				}
				catch(SQLiteAbortException e){
						Log.v("erro", e.toString());
				}	
				
				return consulta ;
	 }
	 
	 /**
	  * Returns the idproduto of the itemcomanda row with the given id, or "0" when no such row
	  * exists.
	  */
	 String consultaidproduto(String iditem){
		 		String Sql, idproduto = "0";
				Sql = "SELECT idproduto FROM itemcomanda WHERE id = ?";
				Cursor cursor = this.getWritableDatabase().rawQuery(Sql, new String[]{String.valueOf(iditem)});
				if (cursor.moveToFirst()) {
					do {	
						idproduto =  cursor.getString(0);
						
					}while(cursor.moveToNext());
				}
				cursor.close();
				
				return idproduto;
	 }
	 
	 /**
	  * Resolves the item's product first, then reads that product's preco_v, so the price is the
	  * current catalog price. If the item is missing, the second lookup searches for product id
	  * "0", which AUTOINCREMENT ids do not normally use, and the result stays "0".
	  */
	 String consultavalorproduto(String iditem){
		 		String Sql,valor = "0", idproduto = "0";
				Sql = "SELECT idproduto FROM itemcomanda WHERE id = ?";
				Cursor cursor = this.getWritableDatabase().rawQuery(Sql, new String[]{String.valueOf(iditem)});
				if (cursor.moveToFirst()) {
					do {	
						idproduto =  cursor.getString(0);
						
					}while(cursor.moveToNext());
				}
				cursor.close();
				    // The first cursor is closed before this second query opens its own cursor.
				    Sql = "SELECT preco_v FROM produtos WHERE id = ?";
				    
				    SQLiteDatabase db = this.getWritableDatabase();
				    
					Cursor cursor2 = db.rawQuery(Sql, new String[]{String.valueOf(idproduto)});
					
					if (cursor2.moveToFirst()) {
						do {	
							valor =  cursor2.getString(0);
							
						}while(cursor2.moveToNext());
					}
					cursor2.close();
				return valor;
	 }
	 
	 /**
	  * SUM always yields one row, and that row is NULL when itemcomanda is empty, so the result is
	  * null rather than "". With items of valor 6 and 9, it returns 15.
	  */
	 String consultavalortotal(){
		 String Sql, valor = "";
			Sql = "SELECT SUM(valor) AS valortotal FROM itemcomanda";
			 
			Cursor cursor = this.getWritableDatabase().rawQuery(Sql, null);
			if (cursor.moveToFirst()) {
				do {	
					valor =  cursor.getString(0);
					
				}while(cursor.moveToNext());
			}
			cursor.close();
			return valor;
 }
	 
	 /**
	  * Same single-row SUM as consultavalortotal, over qtde. An empty table gives null, and
	  * quantities 2 and 3 give 5.
	  */
	 String consultaqtdetotal(){
		 String Sql, qtde = "";
			Sql = "SELECT SUM(qtde) AS qtdetotal FROM itemcomanda";
			Cursor cursor = this.getWritableDatabase().rawQuery(Sql, null);
			if (cursor.moveToFirst()) {
				do {	
					qtde =  cursor.getString(0);
					
				}while(cursor.moveToNext());
			}
			cursor.close();
			return qtde;
	 }
	 
	 /**
	  * Id of the current item that holds the given product, or "0" when none does. If several rows
	  * match, the loop keeps the last one read.
	  */
	 String consultaitem(String idproduto){
		 String Sql, id = "0";
			Sql = "SELECT id FROM itemcomanda WHERE idproduto = ?";
			Cursor cursor = this.getWritableDatabase().rawQuery(Sql, new String[]{String.valueOf(idproduto)});
			if (cursor.moveToFirst()) {
				do {	
					id =  cursor.getString(0);
					
				}while(cursor.moveToNext());
			}
			cursor.close();
			return id;
	 }
	 
	 /**
	  * Highest mcomanda id, which is the newest row because ids come from AUTOINCREMENT; "0" when
	  * the table is empty.
	  */
	 String consultaidmcomanda(){
		 String Sql, id = "0";
			Sql = "SELECT id FROM mcomanda ORDER BY id DESC LIMIT 1";
			Cursor cursor = this.getWritableDatabase().rawQuery(Sql, null);
			if (cursor.moveToFirst()) {
				do {	
					id =  cursor.getString(0);
					
				}while(cursor.moveToNext());
			}
			cursor.close();
			return id;
	 }
	 
	 String consultatotalvendas(String where){
		 String Sql, total = "0";
			// where is appended as raw SQL, so it must start with WHERE or be empty. For example,
			// "WHERE fechamento = ''" counts the open sales, and "" counts every row. count(*)
			// always returns one row.
			Sql = "SELECT count(*) FROM mcomanda "+where;
			Cursor cursor = this.getWritableDatabase().rawQuery(Sql, null);
			if (cursor.moveToFirst()) {
				do {	
					total =  cursor.getString(0);
					
				}while(cursor.moveToNext());
			}
			cursor.close();
			return total;
	 }
	 
	 /**
	  * Printer setting from config, defaulting to "N" when no row exists.
	  */
	 String consultaimpressora(){
		 		String Sql,valor = "N";
				Sql = "SELECT valor FROM config WHERE variavel = 'impressora' ";
				Cursor cursor = this.getWritableDatabase().rawQuery(Sql, null);
				if (cursor.moveToFirst()) {
					do {	
						valor =  cursor.getString(0);
						
					}while(cursor.moveToNext());
				}
				cursor.close();
				return valor;
	 }
	 
	 /**
	  * Reads the 'ativacao' setting, defaulting to "-1". With duplicate rows, the loop keeps the
	  * last value read.
	  */
	 String consultaativacao(){
		 String Sql,valor = "-1";
			Sql = "SELECT valor FROM config WHERE variavel = 'ativacao' ";
			Cursor cursor = this.getWritableDatabase().rawQuery(Sql, null);
			if (cursor.moveToFirst()) {
				do {	
					valor =  cursor.getString(0);
					
				}while(cursor.moveToNext());
			}
			return valor;
	 }
	 
	 /**
	  * Reads the 'liberacao' setting, with the same "-1" default and last-row rule as
	  * consultaativacao.
	  */
	 String consultaliberacao(){
		 String Sql, valor = "-1";
			Sql = "SELECT valor FROM config WHERE variavel = 'liberacao' ";
			Cursor cursor = this.getWritableDatabase().rawQuery(Sql, null);
			if (cursor.moveToFirst()) {
				do {	
					valor =  cursor.getString(0);
					
				}while(cursor.moveToNext());
			}
			return valor;
	 }
	 
	 /**
	  * Reads the 'idempresa' setting, returning "-1" when it is absent.
	  */
	 public String consultaidempresa(){
		 String Sql, valor = "-1";
			Sql = "SELECT valor FROM config WHERE variavel = 'idempresa' ";
			Cursor cursor = this.getWritableDatabase().rawQuery(Sql, null);
			if (cursor.moveToFirst()) {
				do {	
					valor =  cursor.getString(0);
					
				}while(cursor.moveToNext());
			}
			cursor.close();
			return valor;
	 }
	 
	 /**
	  * Reads the 'senha' setting, returning "-1" when it is absent.
	  */
	 String consultasenha(){
		 String Sql, valor = "-1";
			Sql = "SELECT valor FROM config WHERE variavel = 'senha' ";
			Cursor cursor = this.getWritableDatabase().rawQuery(Sql, null);
			if (cursor.moveToFirst()) {
				do {	
					valor =  cursor.getString(0);
					
				}while(cursor.moveToNext());
			}
			return valor;
	 }
	 
	 String consultasenhaadmin(){
		 String Sql, valor = "SENHA_ADMIN";
			// The admin password of Opcoes: a stored 'senhaadmin' replaces the built-in one.
			Sql = "SELECT valor FROM config WHERE variavel = ? ";
			Cursor cursor = this.getWritableDatabase().rawQuery(Sql, new String[]{"senhaadmin"});
			// Unlike the other config lookups, only the first matching row is read, so duplicate
			// 'senhaadmin' rows after it are ignored.
			if (cursor.moveToFirst()) {
				valor =  cursor.getString(0);
			}
			cursor.close();
			return valor;
	 }
	 
	 /**
	  * Quantity of the current item for the given product id, or "-1" when the product is not
	  * among the current items.
	  */
	 String consultaqtde(String id){
		 String Sql, valor = "-1";
			Sql = "SELECT qtde FROM itemcomanda WHERE idproduto = ? ";
			Cursor cursor = this.getWritableDatabase().rawQuery(Sql, new String[]{String.valueOf(id)});
			if (cursor.moveToFirst()) {
				do {	
					valor =  cursor.getString(0);
					
				}while(cursor.moveToNext());
			}
			cursor.close();
			return valor;
	 }
	 
	 /**
	  * Line total of the current item for the given product id, with the same "-1" default as
	  * consultaqtde.
	  */
	 String consultavalor(String id){
		 String Sql, valor = "-1";
			Sql = "SELECT valor FROM itemcomanda WHERE idproduto = ? ";
			Cursor cursor = this.getWritableDatabase().rawQuery(Sql, new String[]{String.valueOf(id)});
			if (cursor.moveToFirst()) {
				do {	
					valor =  cursor.getString(0);
					
				}while(cursor.moveToNext());
			}
			cursor.close();
			return valor;
	 }
	 
	 /**
	  * Catalog price of a product by its id. It returns "-1" when the product is missing, whereas
	  * consultavalorproduto returns "0" in that case.
	  */
	 String consultavalor2(String id){
		 String Sql, valor = "-1";
			Sql = "SELECT preco_v FROM produtos WHERE id = ? ";
			Cursor cursor = this.getWritableDatabase().rawQuery(Sql, new String[]{String.valueOf(id)});
			if (cursor.moveToFirst()) {
				do {	
					valor =  cursor.getString(0);
					
				}while(cursor.moveToNext());
			}
			cursor.close();
			return valor;
	 }
	 
	 /**
	  * Reads the 'caixaimp' setting, defaulting to "-1".
	  */
	 String consultacaixaimp(){
		 String Sql, valor = "-1";
			Sql = "SELECT valor FROM config WHERE variavel = 'caixaimp' ";
			Cursor cursor = this.getWritableDatabase().rawQuery(Sql, null);
			if (cursor.moveToFirst()) {
				do {	
					valor =  cursor.getString(0);
					
				}while(cursor.moveToNext());
			}
			cursor.close();
			return valor;
	 }
	 
	 /**
	  * Open cash withdrawals, read by position from SELECT *: 0 id, 1 descricao and 2 preco,
	  * matching the sangria column order; status is filtered on but not returned.
	  */
	 ArrayList<HashMap<String, String>> consulta_sangrias(){
			ArrayList<HashMap<String, String>> consulta = new ArrayList<HashMap<String, String>>();
				try{
				String Sql = "SELECT * FROM sangria WHERE status='0'";
				Cursor cursor = this.getWritableDatabase().rawQuery(Sql, null);
				if (cursor.moveToFirst()) {
					do {					
						HashMap<String, String> map = new HashMap<String, String>();			
						map.put("id", cursor.getString(0));
						map.put("descricao", cursor.getString(1));
						map.put("preco", cursor.getString(2));
						consulta.add(map);			
					}while(cursor.moveToNext());
				}
				cursor.close();
			}
			catch(SQLiteAbortException e){
					Log.v("erro", e.toString());
			}	
			
			return consulta ;
		}
	 
	 /**
	  * The single SUM row is NULL when no rows have status '0', so the method then returns null
	  * and not its "0.0" default. Withdrawals of 50 and 25.5 give 75.5.
	  */
	 String consulta_totalsangria(){
		 String Sql, valor = "0.0";
			Sql = "SELECT SUM(preco) FROM sangria WHERE status = '0' ";
			Cursor cursor = this.getWritableDatabase().rawQuery(Sql, null);
			if (cursor.moveToFirst()) {
				do {	
					valor =  cursor.getString(0);
					
				}while(cursor.moveToNext());
			}
			cursor.close();
			return valor;
	 }
}
