package com.example.aiprophet;

/** Build settings, filled in from the pom's properties (mvn -Dname=value, or the 'local' profile). */
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "com.example.aiprophet";
  public static final String EMAIL_SENDER = "${email.sender}";
  public static final String EMAIL_RECEIVER = "${email.receiver}";
  public static final String EMAIL_PASSWORD = "${email.password}";
  public static final String SMTP_HOST = "${smtp.host}";
  public static final String SMTP_PORT = "${smtp.port}";
  public static final String LLM_API_URL = "${llm.api.url}";
  public static final String LLM_API_KEY = "${llm.api.key}";
  public static final String IP_LOCATION_URL = "${ip.location.url}";
  public static final String IP_LOCATION_BACKUP_URL = "${ip.location.backup.url}";
  public static final String AUTH_API_URL = "${auth.api.url}";
}
