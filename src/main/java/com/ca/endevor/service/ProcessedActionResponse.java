package com.ca.endevor.service;

import com.ca.endevor.core.utils.IOUtils;
import com.ca.endevor.model.Connection;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.ws.rs.core.Response;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * {@link ProcessedActionResponse} is a processed REST response that represents a result of a
 * Endevor service execution request. Instances of this class are
 * mapped onto the response object when the service is executed and the JSON response is returned.
 *
 */
public class ProcessedActionResponse extends ActionResponse {

  /**
   * Comma separated values mime type.
   */
  public static final String TEXT_CSV = "text/csv";

  /**
   * JSON mime type.
   */
  public static final String APP_JSON = "application/json";

  /**
   * URL to a report (C1MSGS1).
   */
  private String urlC1MSGS1 = "";

  /**
   * URL to a report (C1MSGSA).
   */
  private String urlC1MSGSA = "";

  /**
   * URL to a report (API Messages).
   */
  private String urlAPIMSGS = "";

  /**
   * Local copy of the report file (C1MSGS1).
   */
  private File fileC1MSGS1 = null;

  /**
   * Local copy of the report file (C1MSGSA).
   */
  private File fileC1MSGSA = null;

  /**
   * Local copy of the report file (API Messages).
   */
  private File fileAPIMSGS = null;

  /**
   * Complete report merged in one.
   */
  private File concatenatedReport = null;

  /**
   * Scraped report.
   */
  private ScrapedReport scrapedReport = null;

    /**
   * Stores Response HTTP status.
   */
  private Response.StatusType requestStatus;

  /**
   * Fingerprint header value.
   */
  private String fingerprint;


  /**
   * Default constructor. Ensures const of two zeros as return and reason codes.
   */
  public ProcessedActionResponse() {
    // The "0000" codes parse to 0 through getIntReturnCode and getIntReasonCode.
    this.returnCode = "0000";
    this.reasonCode = "0000";
  }
  
  /**
   * Constructor to populate status code to signify processes that did not result in REST response
   * and contained responses with content not matching our entity object. Return code is set to -1. 
   * @param responseStatus 
   */
  public ProcessedActionResponse(Response.StatusType responseStatus) {
    this.requestStatus = responseStatus;
    // "-1" parses to -1. This marks a status-only response with no entity from the service.
    this.returnCode    = "-1";
  }

  /**
   * Expands base information object to include files separation.
   *
   * @param ar action the service executed.
   * @throws Exception system or URL related exception.
   */
  public ProcessedActionResponse(ActionResponse ar) throws Exception {
    setResponseAttributes(ar);
  }

  /**
   * Constructor that accepts the standard Jersey response object, used to extract custom headers.
   *
   * @param restResponse {@link Response}
   * @throws Exception system or URL error.
   */
  public ProcessedActionResponse(Response restResponse) throws Exception {

    // Runs first so both codes default to "0000" before any headers are read.
    this();

    // Header values are assumed to be strings. A non-string Link entry makes the cast below throw
    // ClassCastException.
    List<Object> headerLinks = (List<Object>) restResponse.getHeaders().get("Link");
    List<Object> headerFingerprint = (List<Object>) restResponse.getHeaders().get("Fingerprint");

    if (headerLinks != null) {

      // Only a value that matches in full is used. For example, <u>; rel="C1MSGS1" maps the key
      // "C1MSGS1" to "u", and entries that do not match are skipped.
      Pattern pattern = Pattern.compile("<(.*)>; rel=\"(.*)\"");
      this.reports = new HashMap<String, String>();

      for (Object link : headerLinks) {
        String reportLink = (String) link;
        Matcher matcher = pattern.matcher(reportLink);

        if (matcher.matches()) {
          reports.put(matcher.group(2), matcher.group(1));
        }
      }

      // Passing false records the URLs only; files are downloaded later and only on demand.
      processReports(false);
    }

    // When several Fingerprint values arrive, only the first is kept.
    if (headerFingerprint != null && !headerFingerprint.isEmpty()) {
      this.fingerprint = (String) headerFingerprint.get(0);
    }
  }

  /**
   * Constructor that handles invalid credentials case.
   *
   * @param json JSON response.
   * @param restResponse {@link Response} REST response.
   * @param conn endevor repository
   * @throws Exception system or URL related exception.
   */
  public ProcessedActionResponse(String json, Response restResponse, Connection conn) throws Exception {
    // Bad JSON mapping from HTTP 401 responses must be handled.
    if (restResponse.getStatus() == 401) {
      // A 401 body is not parsed. Credentials are cleared, the return code becomes "401" and the
      // reason code is left unset.
      conn.clearCredentials();
      this.returnCode = "401";
      addMessage("HTTP Status 401 – Unauthorized"); //$NON-NLS-1$
    }
    else {
      // Any other status is parsed as ActionResponse JSON.
      processJson(json);
    }
  }

  /**
   * Constructor used to initiate the response object from JSON alone. May not have all the required
   * fields!
   *
   * @param json JSON string.
   * @throws Exception system or URL related exception.
   */
  public ProcessedActionResponse(String json) throws Exception {
    processJson(json);
  }

  /**
   * Populate the fields in {@link ProcessedActionResponse} with data from {@link ActionResponse}.
   *
   * @param ar {@link ActionResponse}
   * @throws Exception system or URL related exception.
   */
  private void setResponseAttributes(ActionResponse ar) throws Exception {
    this.returnCode = ar.getReturnCode();
    this.reasonCode = ar.getReasonCode();
    this.messages = ar.getMessages();
    this.passticket = ar.getPassticket();
    this.reports = ar.getReports();
    this.data = ar.getData();
    // Runs after reports is assigned, because processReports reads that field. Reports are
    // downloaded at once only for an error response.
    this.processReports(ar.isError());
    this.tokenValidFor = ar.getTokenValidFor();
  }

  /**
   * Convert JSON string into the third party {@link ActionResponse} representation.
   *
   * @param json string to be converted.
   * @throws Exception system or URL related exception.
   */
  private void processJson(String json) throws Exception {

    ObjectMapper om = new ObjectMapper();
    // Lets a single value stand in for a list, for example one message instead of an array.
    // Unknown fields are ignored instead of failing the parse.
    om.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
    om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    ActionResponse response = om.readValue(json, ActionResponse.class);

    // Jackson returns null for the JSON literal null. In that case every field keeps its default.
    if (response != null) {
      setResponseAttributes(response);
    }
  }

  /**
   * Reads the data within known report URLs.
   * @param download boolean if true, download reports in temp dir or just set the URL.
   * @throws Exception system or URL related exception.
   */
  private void processReports(boolean download) throws Exception {
    // Only the three known report keys are read and any others are ignored. An absent key leaves
    // its URL as "".
    if (reports != null && !reports.isEmpty()) {
      if (reports.containsKey("C1MSGS1")) {
        this.urlC1MSGS1 = reports.get("C1MSGS1");
        if (download) {
          getFileC1MSGS1();
        }
      }
      if (reports.containsKey("C1MSGSA")) {
        this.urlC1MSGSA = reports.get("C1MSGSA");
        if (download) {
          getFileC1MSGSA();
        }
      }
      if (reports.containsKey("APIMSGS")) {
        this.urlAPIMSGS = reports.get("APIMSGS");
        if (download) {
          getFileAPIMSGS();
        }
      }
    }
  }

  /**
   * String to int return code converter.
   *
   * @return int type return code.
   */
  public final int getIntReturnCode() {
    // "0000" gives 0 and "-1" gives -1. A null or non-numeric code throws NumberFormatException.
    return Integer.parseInt(returnCode);
  }

  /**
   * String to int reason code converter.
   *
   * @return int type reason code.
   */
  public final int getIntReasonCode() {
    return Integer.parseInt(reasonCode);
  }

  /**
   * Checks if there are any messages.
   *
   * @return boolean true, if there are any messages.
   */
  public final boolean anyMessages() {
    if (getMessages() == null || getMessages().isEmpty()) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Return messages as text data.
   *
   * @return sring containing messages within a single line (EOL will delimit the messages).
   */
  public final String getMessagesAsText() {

    String messagesText = "";

    // Returns "" when the first message is empty, even if later ones are not.
    if (getMessages() == null || getMessages().isEmpty() || getMessages().get(0).isEmpty()) {
      return messagesText;
    } else {
      for (String message : getMessages()) {
        // Each message ends with a newline, so ["a", "b"] gives "a\nb\n".
        messagesText = messagesText + message + "\n";
      }

      return messagesText;
    }
  }

  /**
   * Return pass ticket.
   *
   * @return pass ticket.
   */
  public final String getPassTicket() {
    return passticket;
  }

  /**
   * Return a list of processed data casted into a certain type.
   *
   * @param elementType entity type used to cast the data into.
   * @return list of processed data.
   */
  public final <T> ArrayList<T> getProcessedData(Class<T> elementType) {
    ObjectMapper om = new ObjectMapper();
    om.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
    om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    // Each map is converted on its own. Null data gives an empty list, never null.
    List<Map<String, Object>> myData = getData(); // this contains T object
    if (myData != null) {
      ArrayList<T> packageList = new ArrayList<T>(myData.size());
      for (Map<String, Object> mp : myData) {
        packageList.add(om.convertValue(mp, elementType));
      }
      return packageList;
    }
    return new ArrayList<T>();
  }

  /**
   * Retrieve report from a URL provided and save as a file in temp directory.
   *
   * @param url of the file location.
   * @return copy of the file.
   * @throws MalformedURLException OR IOException.
   */
  public final File readReport(String url) throws Exception {

    URL reportURL = new URL(url);
    // The report name is the last path segment, so "/x/y/REP" gives "REP". The path must contain
    // at least one non-empty segment.
    String[] urlSegments = reportURL.getPath().split("/");
    String reportName = urlSegments[urlSegments.length - 1];
    // The temp file prefix is this object's toString() plus the report name.
    File reportFile = File.createTempFile(toString() + reportName, "");
    FileUtils.copyURLToFile(reportURL, reportFile);
    return reportFile;
  }

  /**
   * Returns URL of the C1MSGS1 messages report.
   *
   * @return String URL.
   */
  public final String getUrlC1MSGS1() {
    return urlC1MSGS1;
  }

  /**
   * Returns URL of the C1MSGSA messages report.
   *
   * @return String URL.
   */
  public final String getUrlC1MSGSA() {
    return urlC1MSGSA;
  }

  /**
   * Returns URL of the API messages report.
   *
   * @return String URL.
   */
  public final String getUrlAPIMSGS() {
    return urlAPIMSGS;
  }

  /**
   * Lazy initialization of the C1MSGS1 messages file.
   *
   * @return Error report file (messages).
   * @throws Exception system problem.
   */
  public final File getFileC1MSGS1() throws Exception {
    // Downloads once and reuses the file afterwards. If the report is absent its URL is "", and
    // building a URL from "" throws MalformedURLException. The same applies to the other two
    // getters.
    if (fileC1MSGS1 == null) {
      fileC1MSGS1 = readReport(getUrlC1MSGS1());
    }
    return fileC1MSGS1;
  }

  /**
   * Lazy initialization of the C1MSGSA messages file.
   *
   * @return Error report file (messages).
   * @throws Exception system problem.
   */
  public final File getFileC1MSGSA() throws Exception {
    if (fileC1MSGSA == null) {
      fileC1MSGSA = readReport(getUrlC1MSGSA());
    }
    return fileC1MSGSA;
  }

  /**
   * Lazy initialization of the API messages file.
   *
   * @return Error report file (messages).
   * @throws Exception system problem.
   */
  public final File getFileAPIMSGS() throws Exception {
    if (fileAPIMSGS == null) {
      fileAPIMSGS = readReport(getUrlAPIMSGS());
    }
    return fileAPIMSGS;
  }

  /**
   * Returns the scraped report.
   * @return {@link ScrapedReport}
   * @throws Exception system related error.
   */
  public final ScrapedReport scrapeReport() throws Exception {
    // The result is cached, and only the API messages report is scraped.
    if (scrapedReport != null) {
      return scrapedReport;
    }
    
    String apimsg = IOUtils.readFileToString(getFileAPIMSGS());
    
    // A null read is not cached, so the next call reads the file again.
    if (apimsg != null) {
      scrapedReport = new ScrapedReport(apimsg);
      return scrapedReport;
    } else {
      return null;
    }
  }

  /**
   * Combines the files into one.
   *
   * @param path path to the file
   * @return concatenated report file
   */
  public final File getConcatenatedReport(String path, String message) throws Exception {

    // Downloads every report that is present. The lazy getters reuse files that are already local;
    // absent reports stay null and are skipped below.
    processReports(true);

    // The order of this array is the order of the output: API messages, then C1MSGS1, then
    // C1MSGSA.
    File[] files = new File[] {fileAPIMSGS, fileC1MSGS1, fileC1MSGSA};
    // Create date object
    Date date = new Date();
    String timestamp = new Timestamp(date.getTime()).toString();
    System.out.println(timestamp);

    System.out.println(getMessagesAsText());

    StringBuffer sb = new StringBuffer();
    sb.append(message);
    sb.append("\n");

    // Any existing file at path is truncated and overwritten.
    concatenatedReport = new File(path);

    byte[] buffer = new byte[8192];
      try (OutputStream out =
          new BufferedOutputStream(new FileOutputStream(concatenatedReport))) {
        out.write(sb.toString().getBytes());
        
        for (File file : files) {
          if (file == null) {
            continue;
          }

          try (
              InputStream in = new FileInputStream(file)) {
            int charCount;
            // read returns -1 at end of file. Only the bytes actually read in each pass are
            // copied.
            while ((charCount = in.read(buffer)) >= 0) {
              out.write(buffer, 0, charCount);
            }
              
          }
        }

        out.flush();
          
      }

    return concatenatedReport;
  }

  /**
   * Get REST request status.
   * @return {@link Response.StatusType} 
   */
  public Response.StatusType getRequestStatus() {
    return requestStatus;
  }
  
  /**
   * Set REST request status.
   * @param requestStatus status to set.
   */
  public void setRequestStatus(Response.StatusType requestStatus) {
    this.requestStatus = requestStatus;
  }

  /**
   * Get Fingerprint header value.
   * @return String fingerprint value.
   */
  public String getFingerprint() {
    return fingerprint;
  }
}
