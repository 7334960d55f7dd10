-- Portal database tables read and written by com.esri.gw.db.GWDatabaseImpl (PostgreSQL).
-- Column names follow the statements of com.esri.gw.db.DbConstants.
CREATE TABLE IF NOT EXISTS gw_accounts (
  id varchar(64) PRIMARY KEY, name varchar(256), description text, featured_groups_ids text,
  can_share_public boolean DEFAULT true, can_search_public boolean DEFAULT true, thumbnail varchar(512),
  url_hostname varchar(256), url_key varchar(256) UNIQUE, access varchar(32), all_ssl boolean DEFAULT false,
  culture varchar(32), region varchar(32), type varchar(64), state varchar(32), subscription_id varchar(64),
  created timestamp DEFAULT now(), modified timestamp DEFAULT now());
CREATE TABLE IF NOT EXISTS gw_users (
  username varchar(256) PRIMARY KEY, id varchar(64) UNIQUE, email varchar(256), sha_password varchar(512),
  pwd_salt varchar(64), fullname varchar(256), first_name varchar(256), last_name varchar(256), organization varchar(256),
  description text, tags text, thumbnail varchar(512), access varchar(32), role varchar(64), user_level varchar(8),
  account_id varchar(64), provider varchar(64), idp_user_name varchar(256), disabled boolean DEFAULT false,
  culture varchar(32), region varchar(32), user_type varchar(32), session_generation int DEFAULT 0,
  quota bigint DEFAULT -1, security_question_idx int DEFAULT -1, security_answer varchar(512), last_login timestamp,
  dp_status varchar(16), dp_date timestamp, link_id varchar(256),
  created timestamp DEFAULT now(), modified timestamp DEFAULT now());
CREATE TABLE IF NOT EXISTS gw_users_usage (
  username varchar(256) PRIMARY KEY REFERENCES gw_users(username) ON DELETE CASCADE,
  storage_use bigint DEFAULT 0, num_of_items int DEFAULT 0);
CREATE TABLE IF NOT EXISTS gw_items (
  id varchar(64) PRIMARY KEY, item text, item_type varchar(16), owner varchar(256), owner_folder varchar(64),
  access varchar(32), item_size bigint DEFAULT 0, num_comments int DEFAULT 0, num_ratings int DEFAULT 0,
  avg_rating real DEFAULT 0, num_views int DEFAULT 0, account_id varchar(64), sub_types int DEFAULT 0,
  listed boolean DEFAULT false, is_protected boolean DEFAULT false, storage_region varchar(64),
  created timestamp DEFAULT now(), modified timestamp DEFAULT now());
CREATE TABLE IF NOT EXISTS gw_groups (
  id varchar(64) PRIMARY KEY, title varchar(256), owner varchar(256), description text, snippet text, tags text,
  phone varchar(256), thumbnail varchar(512), access varchar(32), is_organization boolean DEFAULT false,
  is_invitationonly boolean DEFAULT false, featured_items_id varchar(64), account_id varchar(64),
  sort_field varchar(64), sort_order varchar(8), is_view_only boolean DEFAULT false, capabilities varchar(256),
  provider varchar(64), provider_group_name varchar(256), created timestamp DEFAULT now(), modified timestamp DEFAULT now());
CREATE TABLE IF NOT EXISTS gw_groups_users (
  group_id varchar(64) REFERENCES gw_groups(id) ON DELETE CASCADE, username varchar(256),
  is_admin boolean DEFAULT false, PRIMARY KEY (group_id, username));
CREATE TABLE IF NOT EXISTS gw_items_groups (
  item_id varchar(64) REFERENCES gw_items(id) ON DELETE CASCADE,
  group_id varchar(64) REFERENCES gw_groups(id) ON DELETE CASCADE, PRIMARY KEY (item_id, group_id));
CREATE TABLE IF NOT EXISTS gw_users_folders (
  username varchar(256) REFERENCES gw_users(username) ON DELETE CASCADE, folder_id varchar(64), title varchar(256),
  created timestamp DEFAULT now(), PRIMARY KEY (username, folder_id));
CREATE TABLE IF NOT EXISTS gw_accounts_servers (
  id varchar(64), account_id varchar(64) REFERENCES gw_accounts(id) ON DELETE CASCADE, name varchar(256),
  url varchar(1024), is_hosted boolean DEFAULT false, secret_key varchar(256), server_type varchar(64),
  admin_url varchar(1024), PRIMARY KEY (account_id, id));
CREATE TABLE IF NOT EXISTS gw_registered_apps (
  item_id varchar(64) PRIMARY KEY REFERENCES gw_items(id) ON DELETE CASCADE, client_id varchar(64) UNIQUE,
  client_secret varchar(256), app_type varchar(32), redirect_uris text, apns_prod_cert text, apns_sandbox_cert text,
  gcm_api_key varchar(256), session_generation int DEFAULT 0, registered timestamp DEFAULT now(),
  modified timestamp DEFAULT now());
CREATE TABLE IF NOT EXISTS gw_invitations (
  id varchar(64) PRIMARY KEY, username varchar(256), fromusername varchar(256), target_id varchar(64),
  email varchar(256), role varchar(32), user_role varchar(64), must_approve boolean DEFAULT false,
  accepted boolean DEFAULT false, date_accepted timestamp, expiration timestamp, type varchar(16),
  target_type varchar(16), created timestamp DEFAULT now());
CREATE TABLE IF NOT EXISTS gw_jobs (
  id varchar(64), account_id varchar(64), job_key varchar(256), definition text, status varchar(32), result text,
  messages text, created timestamp DEFAULT now(), modified timestamp DEFAULT now(), PRIMARY KEY (id, account_id));
CREATE TABLE IF NOT EXISTS gw_accounts_idp (
  id varchar(64) PRIMARY KEY, account_id varchar(64) REFERENCES gw_accounts(id) ON DELETE CASCADE, name varchar(256),
  idp_post_url varchar(1024), idp_redirect_url varchar(1024), idp_logout_url varchar(1024), certificate text,
  signup_mode varchar(32), user_id_attribute varchar(256), binding_type varchar(64), created timestamp DEFAULT now());
CREATE TABLE IF NOT EXISTS gw_role_privileges (role_id varchar(64) PRIMARY KEY, privileges text);
CREATE TABLE IF NOT EXISTS gw_notifications (
  id varchar(64) PRIMARY KEY, type varchar(64), target varchar(256), target_type varchar(16), data text,
  created timestamp DEFAULT now());
CREATE TABLE IF NOT EXISTS gw_groups_applications (
  group_id varchar(64) REFERENCES gw_groups(id) ON DELETE CASCADE, username varchar(256), created timestamp DEFAULT now(),
  PRIMARY KEY (group_id, username));
CREATE TABLE IF NOT EXISTS gw_accounts_resources (
  resource_key varchar(512), account_id varchar(64) REFERENCES gw_accounts(id) ON DELETE CASCADE,
  resource_size bigint DEFAULT 0, created timestamp DEFAULT now(), PRIMARY KEY (account_id, resource_key));
CREATE TABLE IF NOT EXISTS gw_items_status (
  item_id varchar(64) PRIMARY KEY, status varchar(32), message text, filename varchar(512), upload_id varchar(256),
  account_id varchar(64), owner varchar(256), item_info_type varchar(128), job_progress text,
  created timestamp DEFAULT now(), modified timestamp DEFAULT now());
CREATE TABLE IF NOT EXISTS gw_users_app_resources (
  resource_key varchar(512), username varchar(256) REFERENCES gw_users(username) ON DELETE CASCADE,
  client_id varchar(64), resource_size bigint DEFAULT 0, access varchar(16), created timestamp DEFAULT now(),
  PRIMARY KEY (username, client_id, resource_key));
CREATE TABLE IF NOT EXISTS gw_accounts_ssl_certificates (
  id varchar(64) PRIMARY KEY, account_id varchar(64) REFERENCES gw_accounts(id) ON DELETE CASCADE, name varchar(256),
  domain varchar(256), ssl_certificate text, created timestamp DEFAULT now(), modified timestamp DEFAULT now());
CREATE TABLE IF NOT EXISTS gw_tasks (
  task_id varchar(64) PRIMARY KEY, org_id varchar(64), owner_id varchar(64), item_id varchar(64), type varchar(64),
  title varchar(256), minute varchar(64), hour varchar(64), day_of_month varchar(64), day_of_week varchar(64),
  month varchar(64), parameters text, max_occurrences int DEFAULT -1, url varchar(1024), start_date timestamp,
  end_date timestamp, active boolean DEFAULT true, task_state varchar(16) DEFAULT 'active', generation int DEFAULT 0,
  last_start timestamp, created timestamp DEFAULT now(), modified timestamp DEFAULT now());
CREATE TABLE IF NOT EXISTS gw_task_runs (
  id varchar(64) PRIMARY KEY, run_id varchar(64) UNIQUE, task_id varchar(64) REFERENCES gw_tasks(task_id) ON DELETE CASCADE,
  status varchar(16), result text, url varchar(1024), created timestamp DEFAULT now(), modified timestamp DEFAULT now());
CREATE TABLE IF NOT EXISTS gw_webhook_registry (
  id varchar(64) PRIMARY KEY, account_id varchar(64), name varchar(256), payload_url varchar(1024), secret varchar(256),
  active boolean DEFAULT true, config text, owner_id varchar(256), target_system varchar(64), modified_id varchar(256),
  created timestamp DEFAULT now(), modified timestamp DEFAULT now());
CREATE TABLE IF NOT EXISTS gw_webhook_event_uris (uri varchar(512) PRIMARY KEY);
CREATE TABLE IF NOT EXISTS gw_webhook_events (
  webhook_id varchar(64) REFERENCES gw_webhook_registry(id) ON DELETE CASCADE,
  uri varchar(512) REFERENCES gw_webhook_event_uris(uri), PRIMARY KEY (webhook_id, uri));
CREATE TABLE IF NOT EXISTS gw_webhook_settings (
  account_id varchar(64) PRIMARY KEY, metric_interval_minutes bigint, notification_attempts int, timeout_seconds int,
  elapsed_time_seconds int);
CREATE TABLE IF NOT EXISTS gw_webhook_statuses (
  id varchar(64) PRIMARY KEY, webhook_id varchar(64) REFERENCES gw_webhook_registry(id) ON DELETE CASCADE,
  success boolean, created timestamp, message text, payload text, response text);
CREATE TABLE IF NOT EXISTS gw_revoked_tokens (
  token_id varchar(256), account_id varchar(64), username varchar(256), expires timestamp, PRIMARY KEY (token_id));
CREATE TABLE IF NOT EXISTS gw_oauth2_relay_state_sessions (
  id varchar(256) PRIMARY KEY, username varchar(256), email varchar(256), op varchar(32), expires timestamp);
CREATE TABLE IF NOT EXISTS gw_cron_jobs (
  id varchar(64) PRIMARY KEY, scheduler_type varchar(64), type varchar(64), body text, run_interval_seconds int DEFAULT 0,
  cron_expression varchar(128), enabled boolean DEFAULT true, last_start timestamp, next_start timestamp,
  generation int DEFAULT 0);
CREATE TABLE IF NOT EXISTS gw_devices (
  device_id varchar(256) PRIMARY KEY, client_id varchar(64), apns_prod_token varchar(512), apns_sandbox_token varchar(512),
  gcm_registration_id varchar(512), registered timestamp DEFAULT now(), last_accessed timestamp);
CREATE TABLE IF NOT EXISTS gw_item_provisions (
  item_id varchar(64), account_id varchar(64), purchaser_account_id varchar(64), purchaser_username varchar(256),
  provisioned_item_id varchar(64), start_date timestamp, end_date timestamp, provision_types varchar(256),
  created timestamp DEFAULT now(), modified timestamp DEFAULT now(), PRIMARY KEY (item_id, purchaser_account_id));
CREATE TABLE IF NOT EXISTS gw_item_user_entitlements (
  item_id varchar(64), purchaser_account_id varchar(64), username varchar(256), session_id varchar(256),
  disconnected_at timestamp, disconnected_expires_at timestamp, modified timestamp DEFAULT now(),
  PRIMARY KEY (item_id, purchaser_account_id, username));
CREATE TABLE IF NOT EXISTS gw_item_org_entitlements_signatures (
  item_id varchar(64), purchaser_account_id varchar(64), entitlements text, signature text, key_id varchar(256),
  PRIMARY KEY (item_id, purchaser_account_id));
CREATE TABLE IF NOT EXISTS gw_export_package_infos (
  package_id varchar(64) PRIMARY KEY, package_name varchar(256), exporter_version varchar(64), package_size int,
  region varchar(64), source_group varchar(64), release varchar(64), package_checksum varchar(256), export_date timestamp,
  created timestamp DEFAULT now(), modified timestamp DEFAULT now());
CREATE TABLE IF NOT EXISTS gw_imported_package_infos (
  account_id varchar(64), package_id varchar(64), package_item_id varchar(64), status varchar(64), job_id varchar(64),
  schedule_id varchar(64), import_date timestamp DEFAULT now(), created timestamp DEFAULT now(),
  modified timestamp DEFAULT now(), PRIMARY KEY (account_id, package_id));
CREATE TABLE IF NOT EXISTS gw_groups_organizations (
  group_id varchar(64) REFERENCES gw_groups(id) ON DELETE CASCADE, organization varchar(256),
  PRIMARY KEY (group_id, organization));
CREATE TABLE IF NOT EXISTS gw_relationships (
  id varchar(64) PRIMARY KEY, origin_item_id varchar(64), destination_item_id varchar(64), relationship_type varchar(128),
  owner varchar(256), created timestamp DEFAULT now());
ALTER TABLE gw_accounts ADD COLUMN IF NOT EXISTS category_schema_statuses int DEFAULT 0;
