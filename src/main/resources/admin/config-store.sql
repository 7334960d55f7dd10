-- The portal administration's config store: one JSON (or text) value per key.
CREATE TABLE IF NOT EXISTS portal_config (
    config_key   VARCHAR(512) PRIMARY KEY,
    config_value TEXT NOT NULL
);
