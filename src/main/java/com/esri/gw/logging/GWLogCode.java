/*
 * Lists the sharing API's numbered log messages: each constant pairs a fixed integer code with a
 * MessageFormat template, exposed through the LogCode methods value and message. params fills the
 * template's {0}, {1}, ... slots from its arguments at once and wraps the result in a new LogCode
 * with the same code. paramsSupplier wraps that same call in a Supplier, so the text is built only
 * when get is called, as PortalLogger's Supplier overloads do after the level check. message on
 * the constant itself returns the raw template, placeholders included.
 */
package com.esri.gw.logging;

import java.text.MessageFormat;
import java.util.function.Supplier;

/**
 * The sharing API's log codes and messages; the placeholders {0}, {1}, ... are filled by params().
 */
public enum GWLogCode implements LogCode {
    /**
     * Codes rise by one per constant in the order listed, from 219001 here to 219126 on the last.
     * Each code is stored in its constant rather than taken from the ordinal, so moving a constant
     * keeps its code.
     */
    ACCOUNT_SETTINGS_FILE_NOT_FOUND(219001, "Account settings file not found: {0}"),
    CANNOT_VERIFY_CERT_OF_GEOCODE_SERVICE_URL(219002, "Cannot verify cert of geocode service url: {0}"),
    CANNOT_VERIFY_CERT_OF_GEOMETRY_SERVICE_URL(219003, "Cannot verify cert of geometry service url: {0}"),
    CANNOT_VERIFY_CERT_OF_HELPER_SERVICE_URL(219004, "Cannot verify cert of helper service url: {0}"),
    CANNOT_VERIFY_CERT_OF_PRINT_SERVICE_URL(219005, "Cannot verify cert of print service url: {0}"),
    /**
     * Five slots, {0} to {4}. MessageFormat leaves a slot with no argument as literal text, so
     * params("a", "b", "c") gives "Collaboration apply delete policy: a, b, c, {3}, {4}".
     */
    COLLABORATION_APPLY_DELETE_POLICY(219006, "Collaboration apply delete policy: {0}, {1}, {2}, {3}, {4}"),
    COLLABORATION_DELETE_POLICY_DELETE_CONTRIBUTED_ITEM(219007, "Collaboration delete policy delete contributed item: {0}, {1}, {2}"),
    /**
     * A template that ends in a period and has no slot gives the same text whatever params
     * receives; extra arguments are ignored.
     */
    COLLABORATION_DELETE_POLICY_DELETE_RECEIVED_ITEM(219008, "Collaboration delete policy delete received item."),
    COLLABORATION_REQUEST_TIMED_OUT(219009, "Collaboration request timed out."),
    CONTENT_MIGRATION_EXPORT_GROUP_STARTED(219010, "Content migration export group started: {0}, {1}"),
    CONTENT_MIGRATION_EXPORT_PACKAGE_COMPLETED(219011, "Content migration export package completed: {0}"),
    CONTENT_MIGRATION_EXPORT_PACKAGE_FAILED(219012, "Content migration export package failed: {0}, {1}"),
    CONTENT_MIGRATION_EXPORT_PACKAGE_ITEM_ADDED(219013, "Content migration export package item added: {0}, {1}"),
    CONTENT_MIGRATION_IMPORT_GROUP_STARTED(219014, "Content migration import group started: {0}, {1}"),
    /**
     * In MessageFormat a single quote starts a quoted section and is dropped, so a template like
     * "can't {0}" would come out as "cant {0}" with the slot unfilled. No template here has one; a
     * literal quote has to be written as two quotes.
     */
    DISCONNECTED_MODE_DISABLED(219015, "Disconnected mode disabled."),
    DISCONNECTED_MODE_ENABLED(219016, "Disconnected mode enabled."),
    DISCONNECTED_MODE_FAILED_TO_CONFIGURE_BASEMAP_GROUP(219017, "Disconnected mode failed to configure basemap group: {0}"),
    DISCONNECTED_MODE_FAILED_TO_DISABLE(219018, "Disconnected mode failed to disable: {0}"),
    DISCONNECTED_MODE_FAILED_TO_ENABLE(219019, "Disconnected mode failed to enable: {0}"),
    ENDING_PERIODIC_MEMBERSHIP_REFRESH_TASK(219020, "Ending periodic membership refresh task."),
    ENTITLEMENTS_EFFECTIVE_WERE_SUCCESSFULLY_APPLIED(219021, "Entitlements effective were successfully applied: {0}"),
    ENTITLEMENTS_SCHEDULER_CANNOT_BE_CONFIGURED(219022, "Entitlements scheduler cannot be configured: {0}"),
    /**
     * A number argument is formatted with the default locale's grouping, so params(12345, "x") in
     * an English locale gives "Error downloading information: 12,345, x", whereas
     * String.valueOf(12345) keeps "12345".
     */
    ERROR_DOWNLOADING_INFORMATION(219023, "Error downloading information: {0}, {1}"),
    ERROR_MATCHING_SUBJECT_ALTERNATIVE_NAMES_IN_CERT(219024, "Error matching subject alternative names in cert: {0}"),
    ERROR_REFRESHING_MEMBERSHIP_FOR_USER(219025, "Error refreshing membership for user: {0}, {1}"),
    ERROR_REFRESHING_USER_MEMBERSHIP(219026, "Error refreshing user membership: {0}"),
    ERROR_VALIDATING_USER(219027, "Error validating user: {0}, {1}"),
    EXTERNAL_IDP_NOT_CONFIGURED(219028, "External IdP not configured."),
    FAILED_TO_ADD_ITEM_FROM_URL(219029, "Failed to add item from url: {0}, {1}, {2}"),
    FAILED_TO_APPLY_SCHEDULED_ENTITLEMENTS(219030, "Failed to apply scheduled entitlements: {0}"),
    FAILED_TO_CONFIGURE_URLS_FROM_LOCAL_HOSTNAME(219031, "Failed to configure urls from local hostname: {0}"),
    FAILED_TO_CONFIGURE_URLS_FROM_REGISTERED_WEB_ADAPTOR(219032, "Failed to configure urls from registered web adaptor: {0}"),
    FAILED_TO_CONFIGURE_URLS_FROM_WEBCONTEXTURL_PROPERTY(219033, "Failed to configure urls from webcontexturl property: {0}"),
    FAILED_TO_CREATE_USER_INVALID_USERNAME_OR_PASSWORD_SPECIFIED(219034, "Failed to create user invalid username or password specified: {0}"),
    FAILED_TO_DECODE_AUTH_COOKIE_VALUE(219035, "Failed to decode auth cookie value."),
    FAILED_TO_DELETE_ITEM(219036, "Failed to delete item: {0}, {1}"),
    FAILED_TO_GET_ACCOUNT_SETTINGS_FILE(219037, "Failed to get account settings file: {0}, {1}"),
    FAILED_TO_REFRESH_MEMBERSHIPS_FOR_GROUP(219038, "Failed to refresh memberships for group: {0}, {1}"),
    FAILED_TO_REFRESH_USER_MEMBERSHIP(219039, "Failed to refresh user membership: {0}, {1}"),
    FAILED_TO_REFRESH_USER_MEMBERSHIPS(219040, "Failed to refresh user memberships: {0}"),
    FAILED_TO_REGISTER_ACCOUNT_EXCEEDED_LICENSE(219041, "Failed to register account exceeded license: {0}, {1}"),
    FAILED_TO_SET_AUTH_COOKIE_FOR_USER(219042, "Failed to set auth cookie for user: {0}, {1}"),
    FAILED_TO_SIGN_IN_MEMBER_EXCEEDED_LICENSE(219043, "Failed to sign in member exceeded license: {0}"),
    FAILED_TO_UPDATE_ACCOUNT_SETTINGS(219044, "Failed to update account settings: {0}"),
    FILE_STORE_CANCELLING_PART_UPLOAD(219045, "File store cancelling part upload: {0}"),
    FILE_STORE_COMMITTING(219046, "File store committing: {0}"),
    FILE_STORE_CREATING(219047, "File store creating: {0}"),
    FILE_STORE_DELETING(219048, "File store deleting: {0}"),
    FILE_STORE_INITIALIZING_BASE_DIRECTORY(219049, "File store initializing base directory."),
    FILE_STORE_PUTTING_FILE(219050, "File store putting file: {0}"),
    FILE_STORE_PUTTING_OBJECT(219051, "File store putting object."),
    FILE_STORE_PUTTING_PART(219052, "File store putting part: {0}, {1}"),
    GENERATE_SUGGESTION_MESSAGE_PROCESSING_FAILED(219053, "Generate suggestion message processing failed: {0}, {1}"),
    /**
     * The generic codes carry no text of their own, only 2, 3 or 4 slots joined by ", ", so
     * GENERIC_2PARAMS.params("a", "b") gives "a, b".
     */
    GENERIC_2PARAMS(219054, "{0}, {1}"),
    GENERIC_3PARAMS(219055, "{0}, {1}, {2}"),
    GENERIC_4PARAMS(219056, "{0}, {1}, {2}, {3}"),
    GROUP_MEMBERSHIPS_REFRESHED(219057, "Group memberships refreshed: {0}"),
    IDP_CONNECTION_FAILED(219058, "IdP connection failed: {0}"),
    IDP_INIT_ERROR_NO_SECURITY_CONFIGURATION(219059, "IdP init error no security configuration."),
    IDP_INIT_ERROR_NO_SITE_SECURITY_MANAGER(219060, "IdP init error no site security manager."),
    IDP_NOT_CONFIGURED(219061, "IdP not configured."),
    IDP_NOT_INIT_MISSING_CONFIGURATION_PROPERTY(219062, "IdP not init missing configuration property: {0}"),
    INVALID_CERT_FOUND(219063, "Invalid cert found: {0}"),
    INVALID_SERVER_ADMIN_URL(219064, "Invalid server admin url: {0}"),
    INVALID_SERVER_URL(219065, "Invalid server url: {0}"),
    ITEM_CLASSIFICATION_VALIDATION_FAILURE(219066, "Item classification validation failure."),
    ITEM_CLASSIFICATION_VALIDATION_INFO(219067, "Item classification validation info."),
    ITEM_CONTEXT_MESSAGE_PROCESSOR_ERROR(219068, "Item context message processor error: {0}, {1}"),
    ITEM_DEPENDENCIES_REBUILD_COMPLETED(219069, "Item dependencies rebuild completed."),
    /**
     * A null argument is written as the text null, e.g. params(null, "e") gives "Living atlas
     * delete retired item failed: null, e".
     */
    LIVING_ATLAS_DELETE_RETIRED_ITEM_FAILED(219070, "Living atlas delete retired item failed: {0}, {1}"),
    /**
     * A long is grouped like any number, e.g. 1500000000000 becomes 1,500,000,000,000 in an
     * English locale, and a Date argument is shown in the locale's short date and time style.
     */
    LIVING_ATLAS_MATURE_ITEM_INVALID_RETIRE_DATE(219071, "Living atlas mature item invalid retire date: {0}"),
    LIVING_ATLAS_MATURE_ITEM_NOT_FOUND(219072, "Living atlas mature item not found: {0}"),
    LIVING_ATLAS_PACKAGE_DOWNLOADED_AND_ADDED_ITEM(219073, "Living atlas package downloaded and added item: {0}, {1}"),
    LIVING_ATLAS_PACKAGE_DOWNLOAD_AND_INSTALL_COMPLETED(219074, "Living atlas package download and install completed: {0}"),
    LIVING_ATLAS_PACKAGE_DOWNLOAD_AND_INSTALL_JOB_STARTED(219075, "Living atlas package download and install job started: {0}, {1}"),
    LIVING_ATLAS_PACKAGE_DOWNLOAD_AND_INSTALL_STARTED(219076, "Living atlas package download and install started: {0}"),
    LIVING_ATLAS_PACKAGE_DOWNLOAD_FAILED(219077, "Living atlas package download failed: {0}"),
    LIVING_ATLAS_PACKAGE_DOWNLOAD_PACKAGE_NAME_FAILURE(219078, "Living atlas package download package name failure."),
    LIVING_ATLAS_PACKAGE_IMPORT_PACKAGE_JOB_SUBMITTED(219079, "Living atlas package import package job submitted: {0}, {1}"),
    LIVING_ATLAS_PACKAGE_MATURE_LIST_NOT_FOUND(219080, "Living atlas package mature list not found."),
    LIVING_ATLAS_PACKAGE_PACKAGE_DOWNLOADED(219081, "Living atlas package package downloaded: {0}"),
    LIVING_ATLAS_PACKAGE_PROCESS_MATURE_LIST_COMPLETED(219082, "Living atlas package process mature list completed."),
    LIVING_ATLAS_PACKAGE_PROCESS_MATURE_LIST_ERROR(219083, "Living atlas package process mature list error: {0}"),
    LIVING_ATLAS_REDIRECTED_URL(219084, "Living atlas redirected url: {0}"),
    LIVING_ATLAS_UNABLE_TO_RESOLVE_REDIRECTS(219085, "Living atlas unable to resolve redirects."),
    PORTALTRUSTMANAGER_INIT_FAILED(219086, "Portaltrustmanager init failed: {0}"),
    REFRESH_MEMBERSHIPS_USER_LOGIN_ENABLED_OR_DISABLED(219087, "Refresh memberships user login enabled or disabled: {0}"),
    SCHEDULER_SHUTDOWN(219088, "Scheduler shutdown."),
    SCHEDULER_STARTED(219089, "Scheduler started."),
    SECURITY_INIT_ERROR_NO_SECURITY_CONFIGURATION(219090, "Security init error no security configuration."),
    SECURITY_INIT_ERROR_NO_SITE_SECURITY_MANAGER(219091, "Security init error no site security manager."),
    SECURITY_INIT_ERROR_NO_SYSTEM_MANAGER(219092, "Security init error no system manager."),
    SECURITY_INIT_ERROR_NO_WEB_ADAPTOR_CONFIGURATION(219093, "Security init error no web adaptor configuration."),
    SITE_NOT_INITIALIZED(219094, "Site not initialized."),
    SITE_NOT_INITIALIZED_ERROR(219095, "Site not initialized error: {0}"),
    START_PERIODIC_MEMBERSHIP_REFRESH_TASK(219096, "Start periodic membership refresh task."),
    TASK_DISABLED_CONSECUTIVE_FAILURES(219097, "Task disabled consecutive failures: {0}, {1}"),
    TASK_FAILED_CREATED(219098, "Task failed created."),
    TASK_FAILED_DELETED(219099, "Task failed deleted: {0}"),
    TASK_FAILED_DISABLE_USER_TASKS(219100, "Task failed disable user tasks: {0}"),
    TASK_FAILED_EDITED(219101, "Task failed edited."),
    TASK_RUN_FAILED_DELETED(219102, "Task run failed deleted: {0}"),
    TASK_RUN_FAILED_EDITED(219103, "Task run failed edited: {0}, {1}"),
    TASK_RUN_SUCCESSFULLY_DELETED(219104, "Task run successfully deleted: {0}, {1}"),
    TASK_RUN_SUCCESSFULLY_EDITED(219105, "Task run successfully edited: {0}, {1}"),
    TASK_SUCCESSFULLY_CREATED(219106, "Task successfully created: {0}"),
    TASK_SUCCESSFULLY_DELETED(219107, "Task successfully deleted: {0}"),
    TASK_SUCCESSFULLY_DISABLED(219108, "Task successfully disabled: {0}"),
    TASK_SUCCESSFULLY_EDITED(219109, "Task successfully edited: {0}"),
    TASK_SUCCESSFULLY_ENABLED(219110, "Task successfully enabled: {0}"),
    TASK_SUCCESSFULLY_REACHED_END_OF_LIFE(219111, "Task successfully reached end of life: {0}"),
    TASK_SUCCESSFULLY_RESET(219112, "Task successfully reset: {0}"),
    TASK_SUCCESS_DISABLE_USER_TASKS(219113, "Task success disable user tasks: {0}"),
    UNABLE_TO_CLEAR_CACHE(219114, "Unable to clear cache: {0}"),
    UNABLE_TO_SET_GUEST_AUTH_COOKIE(219115, "Unable to set guest auth cookie: {0}"),
    UNKNOWN_IDP_TYPE_OR_TYPE_NOT_SUPPORTED(219116, "Unknown IdP type or type not supported."),
    USER_ACCOUNT_IS_NOT_CREATED_WITH_AN_ENTERPRISE_IDP(219117, "User account is not created with an enterprise IdP: {0}"),
    USER_MEMBERSHIPS_REFRESH_AT_AND_REPEAT(219118, "User memberships refresh at and repeat: {0}, {1}"),
    USER_NOT_FOUND_IN_IDP(219119, "User not found in IdP: {0}, {1}"),
    USER_SIGN_IN_EVENT(219120, "User sign in event: {0}"),
    WEBHOOKS_NOTIFY(219121, "Webhooks notify: {0}, {1}"),
    WEBHOOKS_NOTIFY_FAILED(219122, "Webhooks notify failed: {0}, {1}"),
    WEBHOOKS_NOTIFY_FAILED_2(219123, "Webhooks notify failed 2: {0}, {1}"),
    WEBHOOK_DEACTIVATED(219124, "Webhook deactivated: {0}, {1}, {2}"),
    WEBHOOK_INVALID_URL(219125, "Webhook invalid url: {0}, {1}"),
    /**
     * The semicolon after the last constant ends the list and must stay before the fields below.
     */
    WEB_ADAPTOR_SHARED_KEY_EMPTY(219126, "Web adaptor shared key empty.");

    /**
     * PortalLogger writes this code into the line as a "[code] " prefix when it is above 0; every
     * code here is positive, so each one gets that prefix.
     */
    private final int code;
    /**
     * The raw template; message returns it unformatted, placeholders and all.
     */
    private final String text;

    GWLogCode(int code, String text) {
        this.code = code;
        this.text = text;
    }

    @Override
    public int value() {
        return code;
    }

    @Override
    public String message() {
        return text;
    }

    /** This code with its message's placeholders filled from the arguments. */
    public LogCode params(final Object... args) {
        // Formats once, at call time, in the default locale, and captures the result. Later
        // changes to objects among the arguments do not alter the text.
        final String formatted = MessageFormat.format(text, args);
        // A fresh anonymous LogCode is made on each call to hold the formatted text; the constant
        // itself is never changed, so one constant can be used from many threads with different
        // arguments.
        return new LogCode() {
            @Override
            public int value() {
                return code;
            }

            @Override
            public String message() {
                return formatted;
            }

            @Override
            public String toString() {
                // The enum's toString is not overridden, so it gives the constant's name. A filled
                // code therefore prints as, e.g., WEBHOOKS_NOTIFY, not as its formatted text.
                return GWLogCode.this.toString();
            }
        };
    }

    /** As params(), formatted only when the message is logged. */
    public Supplier<LogCode> paramsSupplier(final Object... args) {
        // The lambda keeps the args array and runs params on every get, so each get formats again
        // and returns a new LogCode. PortalLogger.log calls get only after the level check passes,
        // so no formatting is done for levels that are off.
        return () -> params(args);
    }
}
