/*
 * Collects network hardware addresses by running ipconfig on Windows or ifconfig on Linux and
 * matching each output line against six hex pairs joined by non-word characters. Matches are
 * joined with semicolons, split apart, stripped of colons and dashes and upper-cased into the
 * returned list.
 */
package valtetix.appcoe.license.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;

public class GetMacAddress {

	
	public LinkedList<String> getMacAddresses() throws IOException{

	String val = "";
	String platform = Platform.getOS();
	String command = new String();
	String regex = new String();
	
	if("win32".equals(platform)){
		command = "ipconfig /all";
	}
	else if("linux".equals(platform)){
		command = "/sbin/ifconfig";
	}
	
	// six pairs of hex digits separated by any non-word character
	String macblock = "\\p{XDigit}\\p{XDigit}";
	// The outer wildcards let matches() accept a whole line, and the greedy leading one means only
	// the last address on a line is captured.
	regex = ".*(" + 
			macblock + "\\W" + 
			macblock + "\\W" + 
			macblock + "\\W" + 
			macblock + "\\W" + 
			macblock + "\\W" + 
			macblock +")" +
			".*";
	
 
    Process pid = Runtime.getRuntime().exec(command);
     BufferedReader in = new BufferedReader(new InputStreamReader(pid.getInputStream()));
    while(true){
      String line = in.readLine();
      if (line == null){
    	  break;
      }
      Pattern p = Pattern.compile(regex);
      Matcher m = p.matcher(line);
      if (m.matches()) {
    	  val += m.group(1) + ";";
      }
    }	
      in.close();
	// If no line matched, val is empty and split yields one empty string, so the list holds a
	// single empty entry.
	String[] macs = val.split(";");
	LinkedList<String> list = new LinkedList<>();
	
	for(int x = 0; x < macs.length; x++){
		
		// For example "00-1a-2b-3c-4d-5e" becomes "001A2B3C4D5E". Other separators, such as dots,
		// are kept.
		macs[x] = macs[x].replace(":","").trim();
		macs[x] = macs[x].replace("-","").trim();
		macs[x] = macs[x].toUpperCase();
		list.add(macs[x]);
		
	}
    return list;
}
}
