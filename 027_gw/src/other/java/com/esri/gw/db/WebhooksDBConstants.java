/*
 * Holds the SQL text for the webhook tables: the registry (gw_webhook_registry), the event list
 * (gw_webhooks_events), the table linking webhooks to events (gw_webhooks) and the invocation log
 * (gw_webhooks_status). Each "?" is a JDBC positional parameter that must be bound in the order
 * its column appears. Statements containing $uri, $accountId or $eventIds are not complete until
 * the caller replaces those tokens with text before running them.
 */
package com.esri.gw.db;

public class WebhooksDBConstants {
	
	/**
	 * Nine parameters are bound in the listed column order, from webhook_id through config_json.
	 */
	public final static String ADD_WEBHOOK_INFO = "INSERT INTO gw_webhook_registry (webhook_id, account_id,name, payload_url,secret, active,created,modified,config_json) values (?,?,?,?,?,?,?,?,?)";
	public final static String ADD_WEBHOOK_EVENT = "INSERT INTO gw_webhooks_events (event_id, uri,created,modified) values (?,?,?,?)";
	public final static String ADD_WEBHOOK =  "INSERT INTO gw_webhooks (webhook_id, event_id,created,modified) values (?,?,?,?)";
	public final static String ADD_WEBHOOK_STATUS =  "INSERT INTO gw_webhooks_status (webhook_id,invoked,invoked_TS,response_code,payload,response_text) values (?,?,?,?,?,?)";
	
	/**
	 * The five SET values come first and webhook_id is bound last, as the sixth parameter.
	 */
	public final static String UPDATE_WEBHOOK_REGISTRY = "UPDATE gw_webhook_registry SET name = ? , payload_url =? , secret =?, modified = ?, config_json = ? WHERE webhook_id = ?";
	public final static String GET_WEBHOOK_EVENT_BY_URI = "select event_id,uri,created,modified from gw_webhooks_events where uri= ?";
	
	/**
	 * The inner joins return one row per linked event, so a registered webhook with no rows in
	 * gw_webhooks yields no result.
	 */
	public final static String GET_WEBHOOK = "select w.webhook_id,account_id,name,payload_url,secret,active,w.created,w.modified,e.event_id,uri,config_json from gw_webhooks_events "
			+ " e join gw_webhooks w on e.event_id = w.event_id join gw_webhook_registry r on w.webhook_id = r.webhook_id where r.webhook_id =? ";
	
	/**
	 * The $uri token is plain text rather than a bound parameter, so whatever replaces it must
	 * already be valid SQL, including any quoting.
	 */
	public final static String GET_ACTIVE_WEBHOOKS_FOR_EVENTS = "select w.webhook_id,account_id,name,payload_url,secret,active,w.created,w.modified,e.event_id,uri,config_json from gw_webhooks_events "
			+ " e join gw_webhooks w on e.event_id = w.event_id join gw_webhook_registry r on w.webhook_id = r.webhook_id where active = true and ( uri =$uri )";
	/**
	 * The $accountId token sits inside quotes, so only the bare account value is substituted.
	 */
	public final static String GET_ACTIVE_WEBHOOKS_FOR_EVENTS_FOR_ACCOUNT = "select w.webhook_id,account_id,name,payload_url,secret,active,w.created,w.modified,e.event_id,uri,config_json from gw_webhooks_events "
			+ " e join gw_webhooks w on e.event_id = w.event_id join gw_webhook_registry r on w.webhook_id = r.webhook_id " + 
			"where active = true and ( uri =$uri ) and account_id = '$accountId'";
	/**
	 * Ordering by webhook_id keeps all event rows for one webhook adjacent, which lets a reader
	 * group them in a single pass.
	 */
	public final static String GET_ALL_WEBHOOKS_FOR_ACOOUNT = "select w.webhook_id,account_id,name,payload_url,secret,active,w.created,w.modified,e.event_id,uri,config_json from gw_webhooks_events "
			+ " e join gw_webhooks w on e.event_id = w.event_id join gw_webhook_registry r on w.webhook_id = r.webhook_id " + 
			"where account_id = ?"
			+ " order by w.webhook_id ";
	
	public final static String GET_ALL_WEBHOOKS_FOR_ALL_EVENTS = "select w.webhook_id,account_id,name,payload_url,secret,active,w.created,w.modified,e.event_id,uri,config_json from gw_webhooks_events "
			+ " e join gw_webhooks w on e.event_id = w.event_id join gw_webhook_registry r on w.webhook_id = r.webhook_id "
			+ "order by w.webhook_id ";
	
	/**
	 * Rows come newest first because they are sorted by invoked_TS descending;
	 * GET_WEBHOOK_STATUSES below returns the same rows in no guaranteed order.
	 */
	public final static String GET_WEBHOOK_STATUS = "select webhook_id,invoked,invoked_TS,response_code,payload,response_text from  gw_webhooks_status "
			+ "where webhook_id = ? order by invoked_TS desc";
	
	public final static String GET_WEBHOOK_STATUSES = "select webhook_id,invoked,invoked_TS,response_code,payload,response_text from  gw_webhooks_status "
			+ "where webhook_id = ?";
	
	public final static String DELETE_WEBHOOK_STATUS = "delete from gw_webhooks_status where webhook_id = ? ";
	
	public final static String DELETE_EVENT_FROM_WEBHOOK="delete from gw_webhooks where webhook_id = ? and event_id = ?";
	
	/**
	 * The $eventIds token must be replaced with a list of ids before execution.
	 */
	public final static String DELETE_EVENTS_FROM_WEBHOOK="delete from gw_webhooks where webhook_id = ? and event_id in ($eventIds)";
	
	public final static String DELETE_WEBHOOK_REGISTRY = "delete from gw_webhook_registry where webhook_id = ? ";
					
	/**
	 * The active flag is bound first and webhook_id second.
	 */
	public final static String ACTIVATE_DEACTIVATE_WEBHOOK_REGISTRY = "update gw_webhook_registry set active = ? where webhook_id = ? ";
	
	/**
	 * Counts only status rows strictly later than the bound timestamp whose invoked value matches
	 * the second parameter.
	 */
	public final static String GET_NUMBER_OF_EXECUTIONS_FROM_TS = "select count(webhook_id) from gw_webhooks_status where webhook_id = ? and invoked=? and invoked_ts > ?";
	
	public final static String GET_NUMBER_OF_WEBHOOK_STATUSES = "select count(*) from gw_webhooks_status where webhook_id = ?";
}
