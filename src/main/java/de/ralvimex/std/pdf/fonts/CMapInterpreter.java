package de.ralvimex.std.pdf.fonts;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.CMap;
import de.ralvimex.std.ps.PSArray;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSException;
import de.ralvimex.std.ps.PSInt;
import de.ralvimex.std.ps.PSInterpreter;
import de.ralvimex.std.ps.PSMark;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSOperator;
import de.ralvimex.std.ps.PSParser;
import de.ralvimex.std.ps.PSString;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class interprets and extracts Postscipt CID Maps for Unicode support.
 */
public class CMapInterpreter extends PSInterpreter {
	
	/**
	 * A key in the current Dictionary.
	 */
	private static final PSName KEY_CIDSystemInfo = new PSName("CIDSystemInfo");
	
	/**
	 * A key in the current Dictionary having the map table of this CMap as value.
	 */
	private static final PSName MAP = new PSName("Map");
	
	/**
	 * Key in current Dict, denoting the current size of the MAP. 
	 */
	private static final PSName MAPSIZE = new PSName("@MapSIze");
	
	/**
	 * Key in current Dict, denoting the current number of codespacerange mappings. 
	 */
	private static final PSName CODESPACERANGESIZE = new PSName("@codespacerangeSize");

	/**
	 * The SystemDict.
	 */
	private PSDict systemDict = new PSDict();
	
	
	/**
	 * The CMap dictionary, set by endcmap.
	 */
	private PSDict cmap;
	
	/**
	 * Create a new CMapInterpreter using the ISO8859_1 encoding.
	 */
	public CMapInterpreter() {
		super("ISO8859_1");	
		
		
		addOperator(new PSOperator(this, "findresource") {
			/**
			 * Call: /key /category findresource -> dict
			 * Always pushes a new empty dict.
			 */
			@Override
			public void run() throws PSException {
				PSInterpreter interpreter = getInterpreter();
				typecheck(new Class[] { PSName.class, PSName.class });
				PSDict dict = new PSDict();
				interpreter.opPush(dict);
			}
		});
				
		addOperator_begin(systemDict);
		addOperator_end(systemDict);

		addOperator_dict(systemDict);
		
		// Initialize the CIDSystemInfo entry and an empty map table in the current dictionary.
		addOperator(new PSOperator(this, "begincmap") {
			@Override
			public void run() throws PSException {
				PSInterpreter interpreter = getInterpreter();
				interpreter.currentDict().put(KEY_CIDSystemInfo, KEY_CIDSystemInfo); 
				interpreter.currentDict().put(MAP, new PSDict());
			}
		});
			
		addOperator_StartDict(systemDict);
		addOperator_EndDict(systemDict);
		addOperator_def(systemDict);
	
		// numcodepairs -
		addOperator(new PSOperator(this, "begincodespacerange") {
			@Override
			public void run() throws PSException {
				PSInterpreter interpreter = getInterpreter();
				//    numcodepairs
				PSObject[] params = typecheck(new Class[] { PSInt.class });
				PSInt number = (PSInt) params[0];
				interpreter.currentDict().put(CODESPACERANGESIZE, number); 
			}
		});
		
		// Discards the codespace ranges from the stack
		addOperator(new PSOperator(this, "endcodespacerange") {
			@Override
			public void run() throws PSException {
				PSInterpreter interpreter = getInterpreter();
				int size = ((PSInt) interpreter.currentDict().get(CODESPACERANGESIZE)).intValue();
				for (int c = 0; c < size; c++) {
					//		  code
					interpreter.opPop();
					//     code
					interpreter.opPop();
				}
			}
		});
		

		// numcodepairs -
		addOperator(new PSOperator(this, "beginbfchar") {
			@Override
			public void run() throws PSException {
				PSInterpreter interpreter = getInterpreter();
				//    numcodepairs
				PSObject[] params = typecheck(new Class[] { PSInt.class });
				PSInt number = (PSInt) params[0];
				interpreter.currentDict().put(MAPSIZE, number); 
				interpreter.opPush(new PSMark());
			}
		});
		
		//  <src> <dst> pairs up to the mark
		addOperator(new PSOperator(this, "endbfchar") {
			@Override
			public void run() throws PSException {
				PSInterpreter interpreter = getInterpreter();
				
				PSDict map = (PSDict) interpreter.currentDict().get(MAP);			
						
				// Get each directory entry from the stack and store it into the target structure.
				while (!(interpreter.opGet() instanceof PSMark)) {
					PSObject[] objects = typecheck(new Class[] { PSString.class, PSString.class });
					int key = stringToInt((PSString) objects[0]);
					int value = stringToInt((PSString) objects[1]);
					
					map.put(new PSInt(key), new PSInt(value));
				}
				
				interpreter.currentDict().put(MAP, map);								
			}
		});

		// numcodepairs -
		addOperator(new PSOperator(this, "beginbfrange") {
			@Override
			public void run() throws PSException {
				PSInterpreter interpreter = getInterpreter();
				//    numcodepairs
				PSObject[] params = typecheck(new Class[] { PSInt.class });
				PSInt number = (PSInt) params[0];
				interpreter.currentDict().put(MAPSIZE, number); 
				interpreter.opPush(new PSMark());
			}
		});
		
		
		//  <a> <b> <c>    		min max start
		//  <a> <b> [rng]				min max cids
		addOperator(new PSOperator(this, "endbfrange") {
			@Override
			public void run() throws PSException {
				PSInterpreter interpreter = getInterpreter();
				
				PSDict map = (PSDict) interpreter.currentDict().get(MAP);			
			
				// Get each directory entry from the stack and store it into the target structure.
				while (!(interpreter.opGet() instanceof PSMark)) {
					try {
						// min max start
						PSObject[] objects = typecheck(new Class[] { PSString.class, PSString.class, PSString.class });
						int min = stringToInt((PSString) objects[0]);
						int max = stringToInt((PSString) objects[1]);
						int start = stringToInt((PSString) objects[2]);
						
						int originalUnicode = start;
						
						// map all elements (not only the first) with min<=CID<=max to new (innits) place in unicode (UTF-16).
						for (int j = min; j <= max; j++) {
								int value = originalUnicode + j - min;
								map.put(new PSInt(j), new PSInt(value));	
						}
					} catch (PSException e) {
						// min max cids
						PSObject[] objects = typecheck(new Class[] { PSString.class, PSString.class, PSArray.class });
						int min = stringToInt((PSString) objects[0]);
						int max = stringToInt((PSString) objects[1]);
						
						PSArray array = (PSArray) objects[2];
						
						for (int j = min; j <= max; j++) {
							PSObject object = array.get(j - min);
							if (!(object instanceof PSString)) {
								throw new PSException("PSString expected");
							}
							int value = stringToInt((PSString) object);
							map.put(new PSInt(j), new PSInt(value));	
						}
					}
				}
				interpreter.currentDict().put(MAP, map);								
			}
		});

		
		// Stores the current dictionary as the CMap
		addOperator(new PSOperator(this, "endcmap") {
			@Override
			public void run() throws PSException {
				PSInterpreter interpreter = getInterpreter();
			    cmap = interpreter.currentDict();
			}
		});
		
		// - currentdict
		addOperator_currentdict(systemDict);
		
		 // any pop -
		 addOperator_pop(systemDict);
		
		 // key instance category defineresource -> instance
		 addOperator(new PSOperator(this, "defineresource") {
		  @Override
		  public void run() throws PSException {
		   PSInterpreter interpreter = getInterpreter();
		   
		   interpreter.opPop();
		            PSDict instance = (PSDict) interpreter.opPop();
		            interpreter.opPop();
		            
		            interpreter.opPush(instance);
		  }
		 });
		 
		beginDict(systemDict);
	}
	
	/**
	 * Add the specified PSOperator to this interpreter's system dictionary.
	 * @param operator The PSOperator to add to the system dictionary.
	 */
	private void addOperator(PSOperator operator) {
		systemDict.put(new PSName(operator.getName()), operator);
	}
	
	/**
	 * Process the specified postscript CID Map as contained in a CMap Filter.
	 * @param stream The postscript stream to process.
	 * @return A mapping table extracted from the CID Map.
	 * @throws PDFException If the content of the stream cannot be obtained.
	 * @throws IOException If an I/O error occurs.
	 */
	public Hashtable execStream(CMap stream) throws PDFException, IOException
	{

		PSParser parser = new PSParser(stream.getContent(false), "ISO8859_1");
		parser.setExecutable();
		exePush(parser);
		eval();

		Hashtable result = new Hashtable();
		PSDict map = (PSDict) cmap.get(MAP);
		Enumeration e = map.keys();
		while (e.hasMoreElements()) {
			PSInt key = (PSInt) e.nextElement();
			PSInt value = (PSInt) map.get(key);
			result.put(key.intValue(), value.intValue());
		}
		return result;
	}

	/**
	 * Convert the bytes of a PSString to an unsigned big-endian integer. Of a six-byte string
	 * the int keeps the last four bytes.
	 */
	private int stringToInt(PSString str) {
		byte[] buffer = str.getValue();
		switch (buffer.length) {
			case 0: return 0;
			case 1: return buffer[0] << 24 >>> 24;
			case 2: return (buffer[0] << 24 >>> 16) + (buffer[1] << 24 >>> 24);
			case 4: return ((0xff & buffer[0]) << 24) | ((0xff & buffer[1]) << 16) | ((0xff & buffer[2]) << 8) | (0xff & buffer[3]);
			case 6: return (int) (((0xffL & buffer[0]) << 40) | ((0xffL & buffer[1]) << 32) | ((0xffL & buffer[2]) << 24) | ((0xff & buffer[3]) << 16) | ((0xff & buffer[4]) << 8) | (0xff & buffer[5]));
			default: throw new PSException("string must be one, two, four or six bytes");
		}
	}
}
