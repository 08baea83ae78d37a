/*
 * Exposes a request client as plain setters, getters and actions, each delegating to one
 * ClientEngine that the constructor builds and the wrapper keeps for its lifetime. Some settings
 * go into the object returned by getAuthSettings() or by getConnectionSettings() instead of the
 * engine itself. A typical flow sets the endpoint, method, headers, cookies and query parameters,
 * calls execute or send, and then reads the status, response headers and body through the getters.
 * Engine callbacks arrive on the ClientEvents methods at the end and reach whichever listener is
 * in the field at that moment, so setListener can swap or remove it between calls.
 */
package RalleNo;

import java.io.InputStream;
import java.io.OutputStream;

/*
 * Thin wrapper around the client engine. Checked engine errors are rethrown
 * as unchecked ones and engine events are forwarded to the listener.
 */

public class ClientWrapper implements ClientEvents {

  /**
   * Created once in the constructor; every method below dereferences it.
   */
  private ClientEngine engine = null;
  /**
   * May stay null, and the event methods then drop each callback.
   */
  private ClientListener listener = null;

  /**
   * Builds a wrapper with no listener and the default owner, so engine events are dropped until
   * setListener is called.
   */
  public ClientWrapper() {
    this(null);
  }

  public ClientWrapper(ClientListener listener) {
    this(listener, null);
  }

  /**
   * Passing a null owner makes the engine use this wrapper for both roles.
   */
  public ClientWrapper(ClientListener listener, Object owner) {

    // Assigned before the engine is built, so the field is already set by the time any engine call
    // below runs.
    this.listener = listener;

    try {
      engine = new ClientEngine(this, owner != null ? owner : this);
      // Held true only while the defaults below are applied, and cleared after the try block.
      engine.initializing = true;
      // Defaults: auto-connect off, persistent connection on, and an empty proxy host and proxy
      // user.
      engine.setAutoConnect(false); engine.setProxyHost(""); engine.setPersistConnection(true); engine.setProxyUser("");
      // A zero proxy port and read timeout, and an empty content type, charset and user agent.
      engine.setProxyPort(0); engine.setReadTimeout(0); engine.setContentType(""); engine.setCharset(""); engine.setUserAgent("");
      // A zero timeout and content length, a retry delay of 60, and an empty token type and
      // signature; the setter of the same name below can change each of these later.
      engine.setTimeout(0); engine.setRetryDelay(60); engine.setContentLength(0L); engine.setTokenType(""); engine.setSignature("");
    } catch (ClientException e) { }
    // Because it sits after the try block, the flag is still cleared when a default setter throws
    // and the remaining defaults are skipped.
    engine.initializing = false;

  }

  /**
   * Replaces the event target at any time, and null stops forwarding; the engine still calls this
   * wrapper, so no engine state changes.
   */
  public void setListener(ClientListener listener) {
    this.listener = listener;
  }

  /**
   * Every setter has this shape: it delegates to the engine and turns a ClientException into a
   * ClientRuntimeException, so callers need no try block.
   */
  public void setAccept(java.lang.String pVal) {
    try {
      engine.setAccept(pVal);
    } catch (ClientException ex) { throw new ClientRuntimeException(ex); }
  }

  public void setAccountKey(java.lang.String pVal) {
    try {
      engine.setAccountKey(pVal);
    } catch (ClientException ex) { throw new ClientRuntimeException(ex); }
  }

  /**
   * Unlike setAuthHost, which goes to the engine directly, this writes into the object returned by
   * getAuthSettings(); setAuthPort, setAuthRealm, setAuthUser, setKeepAlive and setMaxConnections
   * do the same.
   */
  public void setAuthDomain(java.lang.String pVal) {
    try {
      engine.getAuthSettings().setDomain(pVal);
    } catch (ClientException ex) { throw new ClientRuntimeException(ex); }
  }

  public void setAuthHost(java.lang.String pVal) {
    try {
      engine.setAuthHost(pVal);
    } catch (ClientException ex) { throw new ClientRuntimeException(ex); }
  }

  public void setAuthPort(int pVal) {
    try {
      engine.getAuthSettings().setPort(pVal);
    } catch (ClientException ex) { throw new ClientRuntimeException(ex); }
  }

  public void setAuthRealm(java.lang.String pVal) {
    try {
      engine.getAuthSettings().setRealm(pVal);
    } catch (ClientException ex) { throw new ClientRuntimeException(ex); }
  }

  public void setAuthType(java.lang.String pVal) {
    try {

      // Null and unknown names are raised as ClientException inside the try, so they reach the
      // caller as ClientRuntimeException, just like engine errors.
      if (pVal == null)
        throw new ClientException("The Enum string value can't be null.");
      // Names match ignoring case and map to codes 0 to 5 for the int overload; for example "ntlm"
      // becomes setAuthType(4).
      if (pVal.equalsIgnoreCase("BASIC"))
        setAuthType(0);
      else if (pVal.equalsIgnoreCase("DIGEST"))
        setAuthType(1);
      else if (pVal.equalsIgnoreCase("PROPRIETARY"))
        setAuthType(2);
      else if (pVal.equalsIgnoreCase("NONE"))
        setAuthType(3);
      else if (pVal.equalsIgnoreCase("NTLM"))
        setAuthType(4);
      else if (pVal.equalsIgnoreCase("NEGOTIATE"))
        setAuthType(5);
      else
        throw new ClientException("The Enum string value '" + pVal + "' is invalid.");

    } catch (ClientException ex) { throw new ClientRuntimeException(ex); }
  }

  public void setAuthUser(java.lang.String pVal) {
    try {
      engine.getAuthSettings().setUser(pVal);
    } catch (ClientException ex) { throw new ClientRuntimeException(ex); }
  }

  public void setCharset(java.lang.String pVal) {
    try {
      engine.setCharset(pVal);
    } catch (ClientException ex) { throw new ClientRuntimeException(ex); }
  }

  public void setContentLength(long pVal) {
    try {
      engine.setContentLength(pVal);
    } catch (ClientException ex) { throw new ClientRuntimeException(ex); }
  }

  public void setContentType(java.lang.String pVal) {
    try {
      engine.setContentType(pVal);
    } catch (ClientException ex) { throw new ClientRuntimeException(ex); }
  }

  public void setEndpoint(java.lang.String pVal) {
    try {
      engine.setEndpoint(pVal);
    } catch (ClientException ex) { throw new ClientRuntimeException(ex); }
  }

  public void setKeepAlive(boolean pVal) {
    try {
      engine.getAuthSettings().setKeepAlive(pVal);
    } catch (ClientException ex) { throw new ClientRuntimeException(ex); }
  }

  public void setMaxConnections(int pVal) {
    try {
      engine.getAuthSettings().setMaxConnections(pVal);
    } catch (ClientException ex) { throw new ClientRuntimeException(ex); }
  }

  public void setMethod(java.lang.String pVal) {
    try {
      engine.setMethod(pVal);
    } catch (ClientException ex) { throw new ClientRuntimeException(ex); }
  }

  public void setPrefix(java.lang.String pVal) {
    try {
      engine.setPrefix(pVal);
    } catch (ClientException ex) { throw new ClientRuntimeException(ex); }
  }

  public void setProxyHost(java.lang.String pVal) {
    try {
      engine.setProxyHost(pVal);
    } catch (ClientException ex) { throw new ClientRuntimeException(ex); }
  }

  public void setProxyPassword(java.lang.String pVal) {
    try {
      engine.setProxyPassword(pVal);
    } catch (ClientException ex) { throw new ClientRuntimeException(ex); }
  }

  public void setProxyPort(int pVal) {
    try {
      engine.setProxyPort(pVal);
    } catch (ClientException ex) { throw new ClientRuntimeException(ex); }
  }

  public void setProxyUser(java.lang.String pVal) {
    try {
      engine.setProxyUser(pVal);
    } catch (ClientException ex) { throw new ClientRuntimeException(ex); }
  }

  public void setVersion(java.lang.String pVal) {
    try {
      engine.setVersion(pVal);
    } catch (ClientException ex) { throw new ClientRuntimeException(ex); }
  }

  /**
   * Goes to getConnectionSettings(), as do setRetryCount, setConnectionDomain, setConnectionRealm,
   * setAuthScheme and setFollowRedirects; setAuthDomain and setAuthRealm write the similarly named
   * values on the auth settings instead.
   */
  public void setWorkstation(java.lang.String pVal) {
    try {
      engine.getConnectionSettings().setWorkstation(pVal);
    } catch (ClientException ex) { throw new ClientRuntimeException(ex); }
  }

  /**
   * Getters pass engine values straight through, with no try block and no conversion.
   */
  public boolean isSecure() {
    return engine.isSecure();
  }

  public int getProxyPort() {
    return engine.getProxyPort();
  }

  public int getConnectTimeout() {
    return engine.getConnectTimeout();
  }

  public java.lang.String getAccountName() {
    return engine.getAccountName();
  }

  public java.lang.String getErrorText() {
    return engine.getErrorText();
  }

  public java.lang.String getProxyPassword() {
    return engine.getProxyPassword();
  }

  public java.lang.String getRawResponse() {
    return engine.getRawResponse();
  }

  public java.lang.String getRequestLine() {
    return engine.getRequestLine();
  }

  public java.lang.String getResponseText() {
    return engine.getResponseText();
  }

  public java.lang.String getStatusMessage() {
    return engine.getStatusMessage();
  }

  public int getStatusCode() {
    return engine.getStatusCode();
  }

  public void setReadTimeout(int value) { 
	  try{
          engine.setReadTimeout(value); 
	  } catch (ClientException ex) { throw new ClientRuntimeException(ex); } 
  }

  public boolean isUseProxy() {
    return engine.isUseProxy();
  }

  public void setUseProxy(boolean value) {
    try {
      engine.setUseProxy(value);
    } catch (ClientException ex) { throw new ClientRuntimeException(ex); }
  }

  /**
   * The retry count is stored on the connection settings, while setRetryDelay writes the delay on
   * the engine itself.
   */
  public void setRetryCount(int value) {
    try {
      engine.getConnectionSettings().setRetryCount(value);
    } catch (ClientException ex) { throw new ClientRuntimeException(ex); }
  }

  public void setRetryDelay(int value) {
    try {
      engine.setRetryDelay(value);
    } catch (ClientException ex) { throw new ClientRuntimeException(ex); }
  }

  public void setConnectionDomain(java.lang.String value) {
    try {
      engine.getConnectionSettings().setDomain(value);
    } catch (ClientException ex) { throw new ClientRuntimeException(ex); }
  }

  public void setConnectionRealm(java.lang.String value) {
    try {
      engine.getConnectionSettings().setRealm(value);
    } catch (ClientException ex) { throw new ClientRuntimeException(ex); }
  }

  /**
   * Returns whatever the engine returns; unlike setBody, no copy is made here.
   */
  public byte[] getBody() {
    return engine.getBody();
  }

  /**
   * Copies the caller's array first, so later changes to it do not reach the engine; null is
   * passed on as null.
   */
  public void setBody(byte[] value) {
    try {
      engine.setBody(value != null ? value.clone() : null);
    } catch (ClientException ex) { throw new ClientRuntimeException(ex); }
  }

  public byte[] getResponseBody() {
    return engine.getResponseBody();
  }

  /**
   * Writes the auth scheme on the connection settings, a value separate from the auth type that
   * setAuthType(int) writes on the auth settings.
   */
  public void setAuthScheme(int value) {
    try {
      engine.getConnectionSettings().setAuthScheme(value);
    } catch (ClientException ex) { throw new ClientRuntimeException(ex); }
  }

  public void setFollowRedirects(boolean value) {
    try {
      engine.getConnectionSettings().setFollowRedirects(value);
    } catch (ClientException ex) { throw new ClientRuntimeException(ex); }
  }

  /**
   * Also the target of the string overload above, which passes codes 0 to 5.
   */
  public void setAuthType(int value){
	  try{
	    engine.getAuthSettings().setAuthType(value);
	  }catch(ClientException ex){ throw new ClientRuntimeException(ex); }
  }
  
  public int getHeaderCount(){
	  // Counts the response headers; getHeaderName and getHeaderValue take positions from 0 to
	  // this count minus one.
	  return engine.getResponseHeaders().size();
  }
  
  /**
   * Reads one entry of the engine's response header list by position; the name and value at the
   * same position belong to one header.
   */
  public String getHeaderName(int position) {
    return engine.getResponseHeaders().elementAt(position).getName();
  }

  public String getHeaderValue(int position) {
    return engine.getResponseHeaders().elementAt(position).getValue();
  }

  /**
   * Looks a header up by name through the engine instead of by position.
   */
  public String resolveHeader(String name){
	  try{
	    return engine.resolveHeader(name);
	  }catch(ClientException ex){ throw new ClientRuntimeException(ex); }
  }
  
  /**
   * Wraps the four values in a new RequestCookie on each call and hands it to the engine.
   */
  public void addCookie(int version, String name, String value, String path){
	  try{
	    engine.addCookie(new RequestCookie(version, name, value, path));
	  }catch(ClientException ex){ throw new ClientRuntimeException(ex); }
  }
  
  public void addHeader(String name, String value){
	    // There is no try block here: it adds directly to the list returned by getRequestHeaders()
	    // instead of calling an engine setter.
	    engine.getRequestHeaders().add(new RequestHeader(name, value));
	  }
	  
  public void execute(){
	  try{
	    // A new ExecuteOptions is passed on every call, so this wrapper carries no options from
	    // one execution to the next.
	    engine.execute(new ExecuteOptions());
	  }catch(ClientException ex){ throw new ClientRuntimeException(ex); }
  }
  
  public void reset(){
	  try{
	    engine.reset();
	  }catch(ClientException ex){ throw new ClientRuntimeException(ex); }
    
  }
 
  public void clearRequestHeaders(){
        // Empties the same list that addHeader appends to, also without a try block.
        engine.getRequestHeaders().clear();
  }
  
  public void send(){
	  try{
	    engine.send();
	       
	  }catch(ClientException ex){ throw new ClientRuntimeException(ex); }
  }
  
  /**
   * Hands the stream to the engine; the wrapper itself neither opens nor closes it.
   */
  public void writeTo(OutputStream os){
	  try{
	    engine.writeTo(os);
	  }catch(ClientException ex){ throw new ClientRuntimeException(ex); }
  }
  
  public void readFrom(InputStream is){
	  try{
	    engine.readFrom(is);
	  }catch(ClientException ex){ throw new ClientRuntimeException(ex); }
  }

  /**
   * The value is an int and is passed with the name into a new QueryParam.
   */
  public void addQueryParam(String name, int value){
	  try{
	    engine.addQueryParam(new QueryParam(name, value));
	  }catch(ClientException ex){ throw new ClientRuntimeException(ex); }
  }
  
  public void setTableName(String value){
	  try{
	    engine.setTableName(value);
	  }catch(ClientException ex){ throw new ClientRuntimeException(ex); }
  }
  
  public void setTokenType(String value){
	  try{
	    engine.setTokenType(value);
	  }catch(ClientException ex){ throw new ClientRuntimeException(ex); }
  } 
  
  public void setTokenValue(String value){
	  try{
	    engine.setTokenValue(value);
	  }catch(ClientException ex){ throw new ClientRuntimeException(ex); }
  } 
  
  public void setTokenScope(String value){
	  try{
	    engine.setTokenScope(value);
	  }catch(ClientException ex){ throw new ClientRuntimeException(ex); }
  } 

  public void setSignature(String value){
	  try{
	    engine.setSignature(value);
	  }catch(ClientException ex){ throw new ClientRuntimeException(ex); }
	    
  }

  public void setUri(String value){
	  try{
	    engine.setUri(value);
	  }catch(ClientException ex){ throw new ClientRuntimeException(ex); }  
  }

  public void setTimeout(int value){
	  try{
	    engine.setTimeout(value);
	  }catch(ClientException ex){ throw new ClientRuntimeException(ex); }  
  }
  
  public void setHost(String value){
	  try{
	    engine.setHost(value);
	  }catch(ClientException ex){ throw new ClientRuntimeException(ex); }  
  }
  
  public void setPath(String value){
	  try{
	    engine.setPath(value);
	  }catch(ClientException ex){ throw new ClientRuntimeException(ex); }  
  }
  
  // Engine events, forwarded to the listener when one is set
  @Override
  public void onStatus(int line, String status){
    // Each event method reads the listener field at call time and drops the event without notice
    // when the field is null.
    if (listener != null)
      listener.onStatus(line, status);
  }

  @Override
  public void onEntry(String key, int length, String text){
	    if (listener != null)
	      listener.onEntry(key, length, text);
  }
  
  @Override
  public void onHeader(int size, String text){
	    if (listener != null)
	      listener.onHeader(size, text);
  }

  @Override
  public void onProgress(int length){
    if (listener != null)
      listener.onProgress(length);
  }
  
  @Override
  public void onError(int code, String text){
	   if (listener != null)
		     listener.onError(code, text);
  }
  
  @Override
  public void onMessage(String param, String text){
	  if (listener != null)
		  listener.onMessage(param, text);
  }
  
  @Override
  public void onDetail(int log, String pfx, String msg){
	  if (listener != null)
		     listener.onDetail(log, pfx, msg);
  }
  
  @Override
  public void onFlags(String param, boolean[] flags){
	  if (listener != null)
		     listener.onFlags(param, flags);
  }
  
  @Override
  public void onRecord(String name, String value, String query, String labels, String etags, boolean flag){
	  if (listener != null)
		     listener.onRecord(name, value, query, labels, etags, flag);
  }
  
  
  /**
   * Passes the block and flags arrays on as received; unlike setBody, nothing is copied.
   */
  @Override
  public void onBlock(byte[] block, String name, String value, String query, boolean[] flags){
	  if (listener != null)
		     listener.onBlock(block, name, value, query, flags);
  }
  
  @Override
  public void onNotice(String text){
	  if (listener != null)
		     listener.onNotice(text);
  }
  
  @Override
  public void onCount(int length){
	  if (listener != null)
		     listener.onCount(length);
  }
  
  @Override
  public void onPair(String key, int size, String value){
	  if (listener != null)
		     listener.onPair(key, size, value);
  }
  
  /**
   * Forwards all four arguments unchanged, including the checksum as a long.
   */
  @Override
  public void onChunk(int total, long checksum, int size, byte[] chunk){
	  if (listener != null)
		     listener.onChunk(total, checksum, size, chunk);
  }
  

}
