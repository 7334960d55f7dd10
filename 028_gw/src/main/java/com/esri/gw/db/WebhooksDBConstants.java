/*
 * SQL text with JDBC-style positional ? parameters for webhook registrations, the event URIs they
 * subscribe to, the link rows between them, per-call delivery status records and per-account
 * notification settings. Most lookups join gw_webhooks_events to gw_webhook_registry through
 * gw_webhooks with inner joins, so they return one row per webhook-event pair and skip webhooks
 * with no linked event. Tokens such as $uri and $eventIds are not bind parameters and must be
 * replaced with text before a statement is prepared; each sits after every ?, so placeholders put
 * in its place number after the fixed ones.
 */
package com.esri.gw.db;

public class WebhooksDBConstants {

	/**
	 * Eleven parameters, bound in the listed column order; active is not touched by
	 * UPDATE_WEBHOOK_REGISTRY and changes only through ACTIVATE_DEACTIVATE_WEBHOOK_REGISTRY.
	 */
	public static final String ADD_WEBHOOK_INFO = "INSERT INTO gw_webhook_registry (webhook_id, account_id," +
			"name, payload_url," +
			"secret, active," +
			"created,modified," +
			"config_json, owner_id, target_system) values (?,?,?,?,?,?,?,?,?,?,?)";

	public static final String ADD_WEBHOOK_EVENT ="INSERT INTO gw_webhooks_events (event_id, uri," +
			"created,modified) values (?,?,?,?)";

	/**
	 * One row links a webhook to one event, so a webhook subscribed to three URIs has three rows
	 * here and its registry columns repeat three times in the join queries.
	 */
	public static final String ADD_WEBHOOK = "INSERT INTO gw_webhooks (webhook_id, event_id," +
			"created,modified) values (?,?,?,?)";

	public static final String ADD_WEBHOOK_STATUS = "INSERT INTO gw_webhooks_status (webhook_id," +
			"invoked,invoked_TS," +
			"response_code,payload," +
			"response_text) values (?,?,?,?,?,?)";

	public static final String ADD_WEBHOOK_SETTINGS = "INSERT INTO gw_webhook_settings " +
			"(account_id, notification_attempts," +
			" notification_time_out_seconds,notification_elapsed_time_seconds," +
			" fs_metrics_interval_minutes, created," +
			" modified) values (?,?,?,?,?,?,?)";

	/**
	 * Parameter order differs from the insert: target_system is 6, owner_id is 7 and webhook_id is
	 * last at 8.
	 */
	public static final String UPDATE_WEBHOOK_REGISTRY = "UPDATE gw_webhook_registry SET " +
			"name = ? , payload_url =? , secret =?, modified = ?, config_json = ?, target_system = ? , owner_id = ? WHERE webhook_id = ?";

	public static final String UPDATE_WEBHOOK_SETTINGS = "UPDATE gw_webhook_settings SET " +
			"notification_attempts = ?, notification_time_out_seconds =?, notification_elapsed_time_seconds =?, " +
			"fs_metrics_interval_minutes = ?, modified = ? " +
			"WHERE account_id = ?";

	public static final String GET_WEBHOOK_EVENT_BY_URI = "select event_id,uri,created,modified " +
			"from gw_webhooks_events where uri= ?";

	/**
	 * One parameter, the webhook id; yields one row per subscribed event.
	 */
	public static final String GET_WEBHOOK = "select " +
			"w.webhook_id,account_id,name,payload_url,secret,active,w.created,w.modified," +
			"e.event_id,uri,config_json, owner_id, target_system" +
			" from gw_webhooks_events  e join gw_webhooks w on e.event_id = w.event_id " +
			"join gw_webhook_registry r on w.webhook_id = r.webhook_id where r.webhook_id =? ";

	/**
	 * Matches active webhooks of every account; a webhook subscribed to two listed URIs appears
	 * twice.
	 */
	public static final String GET_ACTIVE_WEBHOOKS_FOR_EVENTS = "select w.webhook_id,account_id,name,payload_url,secret,active,w.created,w.modified" +
			",e.event_id,uri,config_json, owner_id, target_system from gw_webhooks_events  " +
			"e join gw_webhooks w on e.event_id = w.event_id join gw_webhook_registry r on w.webhook_id = r.webhook_id where " +
			"active = true and uri in ($uri) ";


	public static final String GET_ACTIVE_WEBHOOKS_FOR_EVENTS_FOR_ACCOUNT = "select w.webhook_id,account_id,name,payload_url,secret,active,w.created,w.modified" +
			",e.event_id,uri,config_json, owner_id, target_system from gw_webhooks_events  " +
			"e join gw_webhooks w on e.event_id = w.event_id join gw_webhook_registry r on w.webhook_id = r.webhook_id where " +
			"active = true and account_id = ? and uri in ($uri) ";

	/**
	 * Selects only registry columns but still joins through the events without DISTINCT, so one
	 * registry row repeats once per matching URI.
	 */
	public static final String GET_ACTIVE_WEBHOOK_REGISTRY_FOR_EVENTS_FOR_ACCOUNT = "select r.webhook_id, account_id, name, payload_url, secret," +
			"active, r.created, r.modified, config_json, owner_id, target_system from gw_webhooks_events  " +
			"e join gw_webhooks w on e.event_id = w.event_id join gw_webhook_registry r on w.webhook_id = r.webhook_id where " +
			"active = true and account_id = ? and uri in ($uri) ";

	/**
	 * Ordering by webhook id puts each webhook's event rows next to each other.
	 */
	public static final String GET_ALL_WEBHOOKS_FOR_ACOOUNT = "select w.webhook_id,account_id,name,payload_url,secret,active,w.created," +
			"w.modified,e.event_id,uri,config_json, owner_id, target_system " +
			"from gw_webhooks_events  e join gw_webhooks w on e.event_id = w.event_id " +
			"join gw_webhook_registry r on w.webhook_id = r.webhook_id where account_id = ? order by w.webhook_id ";

	/**
	 * The explicit null test is needed because != 'missionserver' is unknown, not true, for a null
	 * target_system, which would drop those webhooks.
	 */
	public static final String GET_ALL_WEBHOOKS_FOR_ACOOUNT_NO_SYSTEM = "select w.webhook_id,account_id,name,payload_url,secret,active,w.created," +
			"w.modified,e.event_id,uri,config_json, owner_id, target_system " +
			"from gw_webhooks_events  e join gw_webhooks w on e.event_id = w.event_id " +
			"join gw_webhook_registry r on w.webhook_id = r.webhook_id where account_id = ? and (target_system is null or target_system !='missionserver') order by w.webhook_id ";

	public static final String GET_ALL_SYSTEM_WEBHOOKS_FOR_ACOOUNT = "select w.webhook_id,account_id,name,payload_url,secret,active,w.created," +
			"w.modified,e.event_id,uri,config_json, owner_id, target_system " +
			"from gw_webhooks_events  e join gw_webhooks w on e.event_id = w.event_id " +
			"join gw_webhook_registry r on w.webhook_id = r.webhook_id where account_id = ? and target_system =? order by w.webhook_id ";

	public static final String GET_WEBHOOK_SETTINGS_FOR_ACCOUNT = "select " +
			"account_id, notification_attempts, notification_time_out_seconds," +
			"notification_elapsed_time_seconds, fs_metrics_interval_minutes, created, modified " +
			"from gw_webhook_settings where account_id = ? ";

	public static final String GET_ALL_ACTIVE_WEBHOOKS_FOR_ACOOUNT = "select w.webhook_id,account_id,name,payload_url,secret,active," +
			"w.created,w.modified,e.event_id,uri,config_json, owner_id, target_system " +
			"from gw_webhooks_events  e join gw_webhooks w on e.event_id = w.event_id " +
			"join gw_webhook_registry r on w.webhook_id = r.webhook_id where account_id = ?" +
			" and active = true order by w.webhook_id ";

	public static final String GET_ALL_WEBHOOKS_FOR_ALL_EVENTS = "select w.webhook_id,account_id,name,payload_url,secret,active," +
			"w.created,w.modified,e.event_id,uri,config_json, owner_id, target_system " +
			"from gw_webhooks_events  e join gw_webhooks w on e.event_id = w.event_id " +
			"join gw_webhook_registry r on w.webhook_id = r.webhook_id order by w.webhook_id ";

	/**
	 * Takes one parameter, the account id, and selects the same rows as
	 * GET_ALL_ACTIVE_WEBHOOKS_FOR_ACOOUNT but unordered.
	 */
	public static final String GET_ALL_ACTIVE_WEBHOOKS_FOR_ALL_EVENTS = "select w.webhook_id,account_id,name,payload_url,secret" +
			",active,w.created,w.modified,e.event_id,uri,config_json, owner_id, target_system " +
			"from gw_webhooks_events  e join gw_webhooks w on e.event_id = w.event_id " +
			"join gw_webhook_registry r on w.webhook_id = r.webhook_id where active = true and " +
			"account_id = ? ";

	/**
	 * Newest call first; GET_WEBHOOK_STATUSES reads the same rows with no ordering.
	 */
	public static final String GET_WEBHOOK_STATUS = "select " +
			"webhook_id,invoked,invoked_TS,response_code,payload,response_text " +
			"from  gw_webhooks_status where webhook_id = ? order by invoked_TS desc";

	public static final String GET_WEBHOOK_STATUSES = "select " +
			"webhook_id,invoked,invoked_TS,response_code,payload,response_text " +
			"from  gw_webhooks_status where webhook_id = ?";

	/**
	 * Removes rows strictly older than the cutoff timestamp that also match the given invoked
	 * flag, so rows with the other flag survive whatever their age.
	 */
	public static final String CLEANUP_WEBHOOK_STATUSES = "delete from gw_webhooks_status where " +
			"invoked_TS < ? and invoked = ?";

	public static final String DELETE_WEBHOOK_STATUS = "delete from gw_webhooks_status where " +
			"webhook_id = ? ";

	public static final String DELETE_EVENT_FROM_WEBHOOK = "delete from gw_webhooks where " +
			"webhook_id = ? and event_id = ?";

	public static final String DELETE_EVENTS_FROM_WEBHOOK = "delete from gw_webhooks where " +
			"webhook_id = ? and event_id in ($eventIds)";

	public static final String DELETE_WEBHOOK_REGISTRY = "delete from gw_webhook_registry where " +
			"webhook_id = ? ";

	public static final String ACTIVATE_DEACTIVATE_WEBHOOK_REGISTRY = "update gw_webhook_registry set " +
			"active = ? where webhook_id = ? ";

	/**
	 * Parameters are webhook id, invoked flag and timestamp; only rows strictly after the
	 * timestamp are counted.
	 */
	public static final String GET_NUMBER_OF_EXECUTIONS_FROM_TS = "select count(webhook_id) from " +
			"gw_webhooks_status where webhook_id = ? and invoked=? and invoked_ts > ?";

	public static final String GET_NUMBER_OF_WEBHOOK_STATUSES = "select count(*)" +
			" from gw_webhooks_status where webhook_id = ?";

	/**
	 * Counts an account once if it owns any registry row, active or not, linked to events or not.
	 */
	public static final String GET_ACCOUNT_IDS_FOR_ALL_WEBHOOKS = "select distinct account_id from gw_webhook_registry";

}
