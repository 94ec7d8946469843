/*
 * Serves one client connection of an RPCServer using a tagged binary format over a socket. The
 * constructor runs the handshake and binds an RPCService. run() then reads one op byte at a time
 * and passes commands through handleRequest and executeCmd to the service. Replies and events go
 * out through sendResult and sendEvent, which share the output stream under its lock. readObject
 * and writeObject encode values recursively, and every string uses the charset the peer named.
 * close() tears the connection down once and notifies the server and the service.
 */
package de.ralvimex.server;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.ByteBuffer;

public class RPCSocket implements Runnable{
  
  /**
   * Type tags: every value on the wire starts with one of these as a single byte, written by
   * writeObject and dispatched on by readObject.
   */
  public final static int typeVoid=0;
  public final static int typeBool=1;
  public final static int typeChar=2;
  public final static int typeInt=3;
  public final static int typeReal=4;
  public final static int typeString=5;
  public final static int typeFile=6;
  public final static int typeRecord=7;
  public final static int typeArray=8;
  public final static int typeError=9;
  public final static int typeByteArray=10;
  public final static int typeShortArray=11;
  public final static int typeIntArray=12;
  public final static int typeRealArray=13;
  
  /**
   * First byte of each message this side sends: sendOpResult is followed by a request number,
   * sendOpEvent by an event name.
   */
  public final static int sendNoOp=0;
  public final static int sendOpEvent=1;
  public final static int sendOpResult=2;
  
  public final static int recvNoOp=0;
  public final static int recvOpClose=1;
  public final static int recvOpCmd=2;
  
  /**
   * Codes carried in RPCError: errInitFailed is sent when the constructor cannot set up the
   * service, errCmdFailed when a command throws.
   */
  public final static int noError=0;
  public final static int errInitFailed=1;
  public final static int errCmdFailed=2;
  
  protected RPCServer server;
  protected Socket socket;
  protected DataInputStream inStream;
  protected DataOutputStream outStream;
  /**
   * Charset name sent by the peer; null means the platform default, and handleEncodingError sets
   * it to null after the first failure.
   */
  protected String encoding;
  protected RPCService service;
  /**
   * Becomes true only at the end of a successful constructor; close() acts only while it is true,
   * and run() stops once it is false.
   */
  protected boolean open;
  
  protected final static boolean DEBUG=true;
  protected final static int DEBUG_LEVEL=1;
  private int connID;
  
  /**
   * Handshake order: an int that is read and ignored, the charset name, a parameter object, then
   * the service class name. The charset name itself is decoded with the platform default because
   * encoding is still null. It must come before the parameter so that strings inside the parameter
   * use it. The peer gets a void value on success or an RPCError with errInitFailed; after a
   * failure the constructor throws, so open never becomes true.
   */
  public RPCSocket(Socket socket,RPCServer server,int connID) throws IOException{
    this.socket=socket;
    this.server=server;
    this.connID=connID;
    inStream=new DataInputStream(new BufferedInputStream(socket.getInputStream()));
    outStream=new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    
    inStream.readInt();
    encoding=readEncString();
    Object param=readObject();
    String s=readEncString();
    
    try {
      service=findService(s);
      service.setConnection(this,param);
      writeObject(null);
      outStream.flush();
    } catch (Throwable t){
      logMsg("initialization of service failed: "+t);
      t.printStackTrace();
      try {
        writeObject(new RPCError(errInitFailed,t.toString()));
        outStream.flush();
      }
      catch (UnsupportedClassException iue){}
      throw new IOException();
    }
    
    open=true;
  }
  
  public RPCService findService(String name) throws Exception {
    // Loads the class without running its static initializer and checks that it is an RPCService
    // before any instance is created; newInstance then needs an accessible no-argument
    // constructor.
    Class serviceClass = Class.forName(name, false, RPCSocket.class.getClassLoader());
    if (!RPCService.class.isAssignableFrom(serviceClass)) {
      throw new ClassCastException("not a service class: "+name);
    }
    Object serviceInst = serviceClass.newInstance();
    return (RPCService)serviceInst;
  }
  
  public RPCServer getServer(){
    return server;
  }
  
  /**
   * Only the first call does anything, because the open flag is cleared at once; later calls, for
   * example from a failing sendResult, return. A null e marks an orderly close requested by the
   * peer. Errors while closing the streams are ignored, so the service and the server are still
   * notified.
   */
  public void close(Exception e){
    if (open){
      if (e!=null){
        logMsg("connection irregular closed!");
        e.printStackTrace();
      }
      else logMsg("connection closed");
      
      open=false;
      try {
        inStream.close();
        outStream.close();
        socket.close();
      } catch (IOException e1){}
      
      service.close();
      
      server.removeConnection(this);
    }
  }
  
  protected void logMsg(String m){
    server.logMsg("[conn "+connID+"] "+m);
  }
  
  protected void handleEncodingError(Exception e){
    logMsg("unknown encoding: "+encoding+" ("+e+")");
    encoding=null;
  }
  
  /**
   * reads l bytes in chunks, so memory grows only with the data that really arrives
   */
  protected byte[] readBytes(long l) throws IOException {
    // The long parameter lets readObject pass element counts times element size without int
    // overflow. For example, 1,100,000,000 shorts give 2,200,000,000 bytes, which is refused here
    // instead of wrapping to a negative int.
    if (l<0 || l>Integer.MAX_VALUE) throw new IOException("invalid length: "+l);
    ByteArrayOutputStream bout=new ByteArrayOutputStream();
    // A zero length gives an empty chunk; the loop is skipped and an empty array is returned. A
    // read may deliver fewer bytes than asked, so l shrinks by what actually arrived.
    byte chunk[]=new byte[(int)Math.min(l,8192)];
    while (l>0){
      int n=inStream.read(chunk,0,(int)Math.min(l,chunk.length));
      if (n<0) throw new EOFException();
      bout.write(chunk,0,n);
      l-=n;
    }
    return bout.toByteArray();
  }

  /**
   * Strings travel as an int byte count followed by the encoded bytes; with a bad charset the
   * bytes are decoded again with the platform default.
   */
  protected String readEncString() throws IOException {
    String s=null;
    byte buf[];
    buf=readBytes(inStream.readInt());
    if (encoding!=null){
      try {
        s=new String(buf,encoding);
      }
      catch (Exception e){
        handleEncodingError(e);
      }
    }
    if (s==null) s=new String(buf);
    return s;
  }
  
  /**
   * The prefix is the byte count of the encoded form, not the character count, because
   * readEncString takes exactly that many bytes.
   */
  protected void writeEncString(String s) throws IOException {
    byte buf[]=null;
    if (encoding!=null){
      try {
        buf=s.getBytes(encoding);
      }
      catch (Exception e){
        handleEncodingError(e);
      }
    }
    if (buf==null) buf=s.getBytes();
    
    outStream.writeInt(buf.length);
    outStream.write(buf,0,buf.length);
  }
  
  /**
   * Arrays of tagged values come back as Object[] and records as a Hashtable with String keys; an
   * unknown tag is logged and ends in IOException.
   */
  protected Object readObject() throws IOException {
    Hashtable record;
    byte[] bArray;
    short[] sArray;
    int[] iArray;
    double[] rArray;
    int i,l;
    int type=inStream.readByte();
    switch (type){
    case typeVoid:
      return null;
    case typeBool:
      return Boolean.valueOf(inStream.readBoolean());
    case typeChar:
      return new Character((char)inStream.readByte());
    case typeInt:
      return Integer.valueOf(inStream.readInt());
    case typeReal:
      return new Double(inStream.readDouble());
    case typeString:
      return readEncString();
    case typeFile:
      return new File(readEncString());
    case typeRecord:
      record=new Hashtable();
      // Each entry is preceded by true, and false ends the record; a repeated key replaces the
      // earlier value.
      while (inStream.readBoolean()){
        record.put(readEncString(),readObject());
      }
      return record;
    case typeArray:
      l=inStream.readInt();
      if (l<0) throw new IOException("invalid length: "+l);
      // The capacity is capped at 8192 so that a large announced length reserves no memory before
      // the elements arrive.
      Vector v=new Vector(Math.min(l,8192));
      for (i=0;i<l;i++){
        v.addElement(readObject());
      }
      return v.toArray();
    case typeError:
      return new RPCError(inStream.readInt(),readEncString());
    case typeByteArray:
      return readBytes(inStream.readInt());
    // the elements are read as bytes first, so the array is made only for data that arrived
    case typeShortArray:
      l=inStream.readInt();
      bArray=readBytes(2L*l);
      // ByteBuffer reads big-endian by default, matching DataOutputStream on the sending side. A
      // negative l has already failed in readBytes, so the array size is never negative.
      ByteBuffer.wrap(bArray).asShortBuffer().get(sArray = new short[l]);
      return sArray;
      
    case typeIntArray:
      l=inStream.readInt();
      bArray=readBytes(4L*l);
      ByteBuffer.wrap(bArray).asIntBuffer().get(iArray = new int[l]);
      return iArray;
      
    case typeRealArray:
      l=inStream.readInt();
      bArray=readBytes(8L*l);
      ByteBuffer.wrap(bArray).asDoubleBuffer().get(rArray = new double[l]);
      return rArray;
    default:
      logMsg("unknown object type: "+type);
      throw new IOException();
    }
  }
  
  /**
   * The first matching instanceof test picks the tag. Vector and Object[] both become typeArray
   * and arrive as Object[]; a File is sent as its absolute path. For an unsupported class,
   * whatever the enclosing containers already wrote stays in the buffer, and sendResult and
   * sendEvent then close the connection.
   */
  protected void writeObject(Object o) throws IOException, UnsupportedClassException {
    Hashtable record;
    Enumeration e;
    String k;
    Vector array;
    Object[] oArray;
    byte[] bArray;
    short[] sArray;
    int[] iArray;
    double[] rArray;
    
    if (o==null) outStream.writeByte(typeVoid);
    else if (o instanceof Boolean){
      outStream.writeByte(typeBool);
      outStream.writeBoolean(((Boolean)o).booleanValue());
    }
    else if (o instanceof Character){
      outStream.writeByte(typeChar);
      outStream.writeByte(((Character)o).charValue());
    }
    else if (o instanceof Integer){
      outStream.writeByte(typeInt);
      outStream.writeInt(((Integer)o).intValue());
    }
    else if (o instanceof Double){
      outStream.writeByte(typeReal);
      outStream.writeDouble(((Double)o).doubleValue());
    }
    else if (o instanceof String){
      outStream.writeByte(typeString);
      writeEncString((String)o);
    }
    else if (o instanceof File){
      outStream.writeByte(typeFile);
      writeEncString(((File)o).getAbsolutePath());
    }
    else if (o instanceof Hashtable){
      outStream.writeByte(typeRecord);
      record=(Hashtable)o;
      e=record.keys();
      while (e.hasMoreElements()){
        outStream.writeBoolean(true);
        k=(String)e.nextElement();
        try {
          writeEncString(k);
        }
        catch (ClassCastException cce){
          writeEncString("");
        }
        writeObject(record.get(k));
      }
      outStream.writeBoolean(false);
    }
    else if (o instanceof java.util.Hashtable){
      outStream.writeByte(typeRecord);
      java.util.Hashtable jRecord=(java.util.Hashtable)o;
      java.util.Enumeration e2=jRecord.keys();
      while (e2.hasMoreElements()){
        outStream.writeBoolean(true);
        k=(String)e2.nextElement();
        try {
          writeEncString(k);
        }
        catch (ClassCastException cce){
          writeEncString("");
        }
        writeObject(jRecord.get(k));
      }
      outStream.writeBoolean(false);
    }
    else if (o instanceof Vector){
      outStream.writeByte(typeArray);
      array=(Vector)o;
      outStream.writeInt(array.size());
      for (int i=0;i<array.size();i++){
        writeObject(array.elementAt(i));
      }
    }
    else if (o instanceof Object[]){
      outStream.writeByte(typeArray);
      oArray=(Object[])o;
      outStream.writeInt(oArray.length);
      for (int i=0;i<oArray.length;i++){
        writeObject(oArray[i]);
      }
    }
    else if (o instanceof RPCError){
      outStream.writeByte(typeError);
      outStream.writeInt(((RPCError)o).getErrorCode());
      outStream.writeByte(typeString);
      writeEncString(((RPCError)o).getErrorMsg());
    }
    else if (o instanceof byte[]){
      outStream.writeByte(typeByteArray);
      bArray=(byte[])o;
      outStream.writeInt(bArray.length);
      outStream.write(bArray);
    }
    else if (o instanceof short[]){
      outStream.writeByte(typeShortArray);
      sArray=(short[])o;
      outStream.writeInt(sArray.length);
      for (int i=0;i<sArray.length;i++){
        outStream.writeShort(sArray[i]);
      }
    }
    else if (o instanceof int[]){
      outStream.writeByte(typeIntArray);
      iArray=(int[])o;
      outStream.writeInt(iArray.length);
      for (int i=0;i<iArray.length;i++){
        outStream.writeInt(iArray[i]);
      }
    }
    else if (o instanceof double[]){
      outStream.writeByte(typeRealArray);
      rArray=(double[])o;
      outStream.writeInt(rArray.length);
      for (int i=0;i<rArray.length;i++){
        outStream.writeDouble(rArray[i]);
      }
    }
    else {
      logMsg("unsupported class: "+o.getClass());
      throw new UnsupportedClassException(o.getClass());
    }
  }
  
  final static int MAX_ARRAY_DUMP=10;
  
  /**
   * Renders a value as text for logging: strings in double quotes, characters in single quotes,
   * records in Hashtable order. Arrays show their length and at most MAX_ARRAY_DUMP elements; an
   * int[12] holding 1 to 12 prints as int [12] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10,...}.
   */
  public void dumpObject(PrintWriter w,Object o){
    Hashtable record;
    Enumeration e;
    String k;
    boolean first=true;
    Vector array;
    Object[] oArray;
    byte[] bArray;
    short[] sArray;
    int[] iArray;
    double[] rArray;
    int i;
    
    if (o==null) w.print("null");
    else if (o instanceof Hashtable){
      w.print("RECORD {");
      record=(Hashtable)o;
      e=record.keys();
      while (e.hasMoreElements()){
        if (!first) w.print(", ");
        else first=false;
        k=(String)e.nextElement();
        w.print(k);
        w.print("=");
        dumpObject(w,record.get(k));
      }
      w.print("}");
    }
    else if (o instanceof RPCError){
      RPCError error=(RPCError)o;
      w.print("RPCError (");
      w.print(error.getErrorCode());
      w.print(", ");
      w.print(error.getErrorMsg());
      w.print(")");
    }
    else if (o instanceof Vector){
      w.print("Object [");
      array=(Vector)o;
      w.print(array.size());
      w.print("] {");
      for (i=0;i<Math.min(array.size(),MAX_ARRAY_DUMP);i++){
        if (!first) w.print(", ");
        else first=false;
        dumpObject(w,array.elementAt(i));
      }
      if (array.size()>MAX_ARRAY_DUMP)
        w.print(",...}");
      else
        w.print("}");
    }
    else if (o instanceof Object[]){
      w.print("Object [");
      oArray=(Object[])o;
      w.print(oArray.length);
      w.print("] {");
      for (i=0;i<Math.min(oArray.length,MAX_ARRAY_DUMP);i++){
        if (!first) w.print(", ");
        else first=false;
        dumpObject(w,oArray[i]);
      }
      if (oArray.length>MAX_ARRAY_DUMP)
        w.print(",...}");
      else
        w.print("}");
    }
    else if (o instanceof byte[]){
      w.print("byte [");
      bArray=(byte[])o;
      w.print(bArray.length);
      w.print("] {");
      for (i=0;i<Math.min(bArray.length,MAX_ARRAY_DUMP);i++){
        if (!first) w.print(", ");
        else first=false;
        w.print(bArray[i]);
      }
      if (bArray.length>MAX_ARRAY_DUMP)
        w.print(",...}");
      else
        w.print("}");
    }
    else if (o instanceof short[]){
      w.print("short [");
      sArray=(short[])o;
      w.print(sArray.length);
      w.print("] {");
      for (i=0;i<Math.min(sArray.length,MAX_ARRAY_DUMP);i++){
        if (!first) w.print(", ");
        else first=false;
        w.print(sArray[i]);
      }
      if (sArray.length>MAX_ARRAY_DUMP)
        w.print(",...}");
      else
        w.print("}");
    }
    else if (o instanceof int[]){
      w.print("int [");
      iArray=(int[])o;
      w.print(iArray.length);
      w.print("] {");
      for (i=0;i<Math.min(iArray.length,MAX_ARRAY_DUMP);i++){
        if (!first) w.print(", ");
        else first=false;
        w.print(iArray[i]);
      }
      if (iArray.length>MAX_ARRAY_DUMP)
        w.print(",...}");
      else
        w.print("}");
    }
    else if (o instanceof double[]){
      w.print("double [");
      rArray=(double[])o;
      w.print(rArray.length);
      w.print("] {");
      for (i=0;i<Math.min(rArray.length,MAX_ARRAY_DUMP);i++){
        if (!first) w.print(", ");
        else first=false;
        w.print(rArray[i]);
      }
      if (rArray.length>MAX_ARRAY_DUMP)
        w.print(",...}");
      else
        w.print("}");
    }
    else if (o instanceof String){
      w.print("\"");
      w.print(o);
      w.print("\"");
    }
    else if (o instanceof Character){
      w.print("'");
      w.print(o);
      w.print("'");
    }
    else w.print(o);
  }
  
  /**
   * The op byte, the number and the value are written and flushed under the stream's lock, so
   * replies from request threads do not interleave with each other or with events. A write failure
   * closes the connection before the exception is passed on.
   */
  public void sendResult(int number,Object result) throws IOException, UnsupportedClassException {
    try {
      synchronized(outStream){
        outStream.writeByte(sendOpResult);
        outStream.writeInt(number);
        writeObject(result);
        outStream.flush();
      }
    }
    catch (IOException ioe){
      close(ioe);
      throw ioe;
    }
    catch (UnsupportedClassException iue){
      close(iue);
      throw iue;
    }
  }
  
  public void sendEvent(String type,Object result) throws IOException, UnsupportedClassException {
    try {
      synchronized(outStream){
        outStream.writeByte(sendOpEvent);
        writeEncString(type);
        writeObject(result);
        outStream.flush();
      }
    }
    catch (IOException ioe){
      close(ioe);
      throw ioe;
    }
    catch (UnsupportedClassException iue){
      close(iue);
      throw iue;
    }
  }
  
  /**
   * A synchronous call always gets a reply, even a null result; an asynchronous one gets a reply
   * only for a non-null result. If the service throws, an RPCError is sent while the connection is
   * open, and a failure to send it is ignored.
   */
  public void executeCmd(int number,String cmd,Object param,boolean syncFlag){
    Object result=null;
    try {
      result=service.handleRequest(cmd,param,syncFlag);
      if (syncFlag||result!=null){
        sendResult(number,result);
      }
    }
    catch (Exception e){
      logMsg("cmd failed: "+cmd);
      logMsg("    reason: "+e);
      e.printStackTrace();
      if (open){
        try {
          sendResult(number,new RPCError(errCmdFailed,e));
        }
        catch (Exception ex){}
      }
    }
  }

  /**
   * A synchronous command runs on the reading thread, so no further message is read until it
   * finishes. Each asynchronous command gets its own thread, and reading continues at once. A
   * failure while reading the request closes the connection.
   */
  public void handleRequest(){
      try {
        final boolean syncFlag=inStream.readBoolean();
        final int number=inStream.readInt();
        final String cmd=readEncString();
        final Object param=readObject();
        if (syncFlag)
          executeCmd(number,cmd,param,syncFlag);
        else {
          Runnable requestTask = new Runnable() {
            public void run() {
              executeCmd(number,cmd,param,syncFlag);
            }
          };
          new Thread(requestTask).start();
        }
      }
      catch (Exception e){
        close(e);
      }  
  }
  
  /**
   * An unknown op only leaves the loop without calling close; handleRequest catches its own
   * failures, so the catch here covers reading the op byte.
   */
  public void run(){
    boolean run=true;
    int op;
    
    while (open && run){
      try {
        op=inStream.readByte();
        switch (op){
        case recvNoOp:
          break;
        case recvOpClose:
          close(null);
          run=false;
          break;
        case recvOpCmd:
          handleRequest();
          break;
        default:
          run=false;
          break;
        }
      }
      catch (IOException ioe){
        close(ioe);
        run=false;
      }
    }
  }
}
