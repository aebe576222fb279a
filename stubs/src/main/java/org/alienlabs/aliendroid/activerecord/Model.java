/*
 * Stand-in for the Model class of AlienDroid's ActiveRecord, which no registry serves. Written
 * from this project's calls, so it has only the members the project uses.
 *
 * The database file (database.sqlite) belongs to the Application bound in the injector given to
 * Beans. Each subclass maps to a table named after its simple name: _id plus one column per
 * non-static, non-transient field of a simple type (numbers, boolean, String, Date, enums).
 * Fields of other types (lists, other models, bitmaps) are not stored.
 */
package org.alienlabs.aliendroid.activerecord;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.alienlabs.aliendroid.util.Beans;

import com.google.inject.Injector;

public abstract class Model implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String NOME_BANCO = "database.sqlite";

	private static final String ID = "_id";

	/**
	 * Every model class seen so far, instantiated or passed to a static method. Raw SQL may name
	 * any of these tables, so all of them are created before a statement runs.
	 */
	private static final Set<Class<? extends Model>> classes = new LinkedHashSet<Class<? extends Model>>();

	/** Stored fields of each class by column name, _id included. */
	private static final Map<Class<?>, Map<String, Field>> campos = new HashMap<Class<?>, Map<String, Field>>();

	private static Injector injetorAtual;

	private static Context contextoAtual;

	private static SQLiteDatabase banco;

	/** Classes whose table already exists in the current database. */
	private static final Set<Class<?>> tabelasCriadas = new HashSet<Class<?>>();

	/** Row key; null until the first save. */
	public Integer _id;

	protected Model() {
		registrar(getClass());
	}

	public boolean isSaved() {
		return _id != null;
	}

	/**
	 * Inserts the row while _id is null and then takes the new row id; otherwise updates the row
	 * with this _id. A rejected insert (e.g. by a unique index) throws android.database.SQLException.
	 */
	public void save() {
		final SQLiteDatabase db = banco(getClass());
		final ContentValues valores = valores();
		if (_id == null) {
			_id = (int) db.insertOrThrow(getClass().getSimpleName(), null, valores);
		} else {
			db.update(getClass().getSimpleName(), valores, ID + " = ?", new String[] { String.valueOf(_id) });
		}
	}

	public void delete() {
		banco(getClass()).delete(getClass().getSimpleName(), ID + " = ?", new String[] { String.valueOf(_id) });
	}

	public static long count(Class<? extends Model> classe) {
		return DatabaseUtils.longForQuery(banco(classe), "SELECT COUNT(*) FROM " + classe.getSimpleName(), null);
	}

	public static long count(Class<? extends Model> classe, String where, String... args) {
		return DatabaseUtils.longForQuery(banco(classe), "SELECT COUNT(*) FROM " + classe.getSimpleName()
				+ " WHERE " + where, args);
	}

	/**
	 * The where text may end in ORDER BY; the first row in that order is returned, or null.
	 */
	public static <T extends Model> T findFirst(Class<T> classe, String where, String... args) {
		final List<T> lista = consultar(classe, "SELECT * FROM " + classe.getSimpleName() + " WHERE " + where
				+ " LIMIT 1", args);
		return lista.isEmpty() ? null : lista.get(0);
	}

	/**
	 * The where text may end in ORDER BY, e.g. "idPlanejamento = ? ORDER BY kmInicial".
	 */
	public static <T extends Model> List<T> where(Class<T> classe, String where, String... args) {
		return consultar(classe, "SELECT * FROM " + classe.getSimpleName() + " WHERE " + where, args);
	}

	/**
	 * Runs a full SELECT; each column whose name matches a stored field of the class (or _id) is
	 * copied into a new instance, the others are ignored.
	 */
	public static <T extends Model> List<T> createSQLQuery(Class<T> classe, String sql, String... args) {
		return consultar(classe, sql, args);
	}

	public static void executeSQL(String sql, String... args) {
		banco(null).execSQL(sql, args);
	}

	private static synchronized void registrar(Class<? extends Model> classe) {
		classes.add(classe);
	}

	/**
	 * Opens the database of the Application in the current injector (again when the injector
	 * brings another Application, as each Robolectric test does) and creates the missing tables.
	 */
	private static synchronized SQLiteDatabase banco(Class<? extends Model> classe) {
		if (classe != null) {
			classes.add(classe);
		}
		final Injector injetor = Beans.getInjector();
		if (banco == null || injetor != injetorAtual) {
			final Context contexto = injetor.getInstance(Application.class);
			if (banco == null || contexto != contextoAtual) {
				banco = contexto.openOrCreateDatabase(NOME_BANCO, Context.MODE_PRIVATE, null);
				contextoAtual = contexto;
				tabelasCriadas.clear();
			}
			injetorAtual = injetor;
		}
		for (Class<? extends Model> c : classes) {
			if (!tabelasCriadas.contains(c)) {
				criarTabela(c);
				tabelasCriadas.add(c);
			}
		}
		return banco;
	}

	private static void criarTabela(Class<? extends Model> classe) {
		final StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(classe.getSimpleName())
				.append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field campo : campos(classe).values()) {
			if (!ID.equals(campo.getName())) {
				sql.append(", ").append(campo.getName()).append(' ').append(tipoColuna(campo.getType()));
			}
		}
		banco.execSQL(sql.append(')').toString());
	}

	private static String tipoColuna(Class<?> tipo) {
		if (tipo == String.class) {
			return "TEXT";
		}
		if (tipo == float.class || tipo == Float.class || tipo == double.class || tipo == Double.class) {
			return "REAL";
		}
		return "INTEGER";
	}

	private static boolean tipoSimples(Class<?> tipo) {
		return tipo == int.class || tipo == Integer.class || tipo == long.class || tipo == Long.class
				|| tipo == short.class || tipo == Short.class || tipo == float.class || tipo == Float.class
				|| tipo == double.class || tipo == Double.class || tipo == boolean.class || tipo == Boolean.class
				|| tipo == String.class || tipo == Date.class || tipo.isEnum();
	}

	/**
	 * Fields declared in the class and its superclasses up to Model, private ones included, then
	 * _id.
	 */
	private static synchronized Map<String, Field> campos(Class<?> classe) {
		Map<String, Field> mapa = campos.get(classe);
		if (mapa == null) {
			mapa = new LinkedHashMap<String, Field>();
			for (Class<?> c = classe; c != Model.class; c = c.getSuperclass()) {
				for (Field campo : c.getDeclaredFields()) {
					final int modificadores = campo.getModifiers();
					if (!Modifier.isStatic(modificadores) && !Modifier.isTransient(modificadores)
							&& !campo.isSynthetic() && tipoSimples(campo.getType())
							&& !mapa.containsKey(campo.getName())) {
						campo.setAccessible(true);
						mapa.put(campo.getName(), campo);
					}
				}
			}
			try {
				mapa.put(ID, Model.class.getDeclaredField(ID));
			} catch (NoSuchFieldException e) {
				throw new IllegalStateException(e);
			}
			campos.put(classe, mapa);
		}
		return mapa;
	}

	/** Values of the stored fields, _id left out. */
	private ContentValues valores() {
		final ContentValues valores = new ContentValues();
		try {
			for (Field campo : campos(getClass()).values()) {
				final String nome = campo.getName();
				final Object valor = campo.get(this);
				if (ID.equals(nome)) {
					continue;
				} else if (valor == null) {
					valores.putNull(nome);
				} else if (valor instanceof String) {
					valores.put(nome, (String) valor);
				} else if (valor instanceof Integer) {
					valores.put(nome, (Integer) valor);
				} else if (valor instanceof Long) {
					valores.put(nome, (Long) valor);
				} else if (valor instanceof Short) {
					valores.put(nome, (Short) valor);
				} else if (valor instanceof Float) {
					valores.put(nome, (Float) valor);
				} else if (valor instanceof Double) {
					valores.put(nome, (Double) valor);
				} else if (valor instanceof Boolean) {
					valores.put(nome, ((Boolean) valor) ? 1 : 0);
				} else if (valor instanceof Date) {
					valores.put(nome, ((Date) valor).getTime());
				} else if (valor instanceof Enum) {
					valores.put(nome, ((Enum<?>) valor).ordinal());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return valores;
	}

	private static <T extends Model> List<T> consultar(Class<T> classe, String sql, String[] args) {
		final Cursor cursor = banco(classe).rawQuery(sql, args);
		try {
			final Map<String, Field> mapa = campos(classe);
			final String[] colunas = cursor.getColumnNames();
			final List<T> lista = new ArrayList<T>();
			while (cursor.moveToNext()) {
				final T modelo = instanciar(classe);
				for (int i = 0; i < colunas.length; i++) {
					final Field campo = mapa.get(colunas[i]);
					if (campo != null) {
						ler(cursor, i, campo, modelo);
					}
				}
				lista.add(modelo);
			}
			return lista;
		} finally {
			cursor.close();
		}
	}

	private static <T extends Model> T instanciar(Class<T> classe) {
		try {
			final Constructor<T> construtor = classe.getDeclaredConstructor();
			construtor.setAccessible(true);
			return construtor.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("Não foi possível instanciar " + classe.getName(), e);
		}
	}

	/** SQL NULL leaves primitive fields at their default and sets the others to null. */
	private static void ler(Cursor cursor, int coluna, Field campo, Object modelo) {
		final Class<?> tipo = campo.getType();
		final Object valor;
		if (cursor.isNull(coluna)) {
			if (tipo.isPrimitive()) {
				return;
			}
			valor = null;
		} else if (tipo == String.class) {
			valor = cursor.getString(coluna);
		} else if (tipo == int.class || tipo == Integer.class) {
			valor = cursor.getInt(coluna);
		} else if (tipo == long.class || tipo == Long.class) {
			valor = cursor.getLong(coluna);
		} else if (tipo == short.class || tipo == Short.class) {
			valor = cursor.getShort(coluna);
		} else if (tipo == float.class || tipo == Float.class) {
			valor = cursor.getFloat(coluna);
		} else if (tipo == double.class || tipo == Double.class) {
			valor = cursor.getDouble(coluna);
		} else if (tipo == boolean.class || tipo == Boolean.class) {
			valor = cursor.getLong(coluna) != 0;
		} else if (tipo == Date.class) {
			valor = new Date(cursor.getLong(coluna));
		} else {
			valor = tipo.getEnumConstants()[cursor.getInt(coluna)];
		}
		try {
			campo.set(modelo, valor);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

}
