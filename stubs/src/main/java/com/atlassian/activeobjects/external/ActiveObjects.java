package com.atlassian.activeobjects.external;

import java.sql.SQLException;

import net.java.ao.DBParam;
import net.java.ao.EntityManager;
import net.java.ao.Query;
import net.java.ao.RawEntity;
import net.java.ao.builder.EntityManagerBuilder;
import net.java.ao.schema.Case;
import net.java.ao.schema.UnderscoreFieldNameConverter;
import net.java.ao.schema.UnderscoreTableNameConverter;

/**
 * Stand-in for Active Objects' ActiveObjects: hands on to net.java.ao's EntityManager over a JDBC
 * database, with upper-case underscore table and column names (ItemEvent is ITEM_EVENT, eventType
 * is EVENT_TYPE).
 */
public class ActiveObjects {
	private final EntityManager entityManager;

	public ActiveObjects(String jdbcUrl) {
		entityManager = EntityManagerBuilder.url(jdbcUrl).username("sa").password("").none()
				.tableNameConverter(new UnderscoreTableNameConverter(Case.UPPER))
				.fieldNameConverter(new UnderscoreFieldNameConverter(Case.UPPER))
				.build();
	}

	@SafeVarargs
	public final void migrate(Class<? extends RawEntity<?>>... entities) {
		sql(() -> {
			entityManager.migrate(entities);
			return null;
		});
	}

	public <T extends RawEntity<K>, K> T create(Class<T> type, DBParam... params) {
		return sql(() -> entityManager.create(type, params));
	}

	public <K> int count(Class<? extends RawEntity<K>> type, Query query) {
		return sql(() -> entityManager.count(type, query));
	}

	public <T extends RawEntity<K>, K> T[] find(Class<T> type, Query query) {
		return sql(() -> entityManager.find(type, query));
	}

	public <K> int deleteWithSQL(Class<? extends RawEntity<K>> type, String criteria, Object... parameters) {
		return sql(() -> entityManager.deleteWithSQL(type, criteria, parameters));
	}

	private interface SqlCall<T> {
		T call() throws SQLException;
	}

	/**
	 * SQL failures surface here as IllegalStateException, unlike Active Objects, which raises its
	 * own ActiveObjectsSqlException.
	 */
	private static <T> T sql(SqlCall<T> call) {
		try {
			return call.call();
		} catch (SQLException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
