package valtetix.appcoe.license.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

/**
 * the class that reads the name=value lines of a file
 * 
 * 
 */
public class FileUtil {

	/** the reader of the file */
	private BufferedReader reader;

	/**
	 * constructor
	 * 
	 * @param file
	 *            - the file to be read
	 * 
	 * @throws FileNotFoundException
	 */
	public FileUtil(File file) throws FileNotFoundException {
		// The file is opened here and read as UTF-8. The caller must call close.
		reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
	}

	/**
	 * read the names and values, a line each, split at the first '='
	 * 
	 * @param names
	 *            - the list the names are added to in file order
	 * @param prop
	 *            - the properties the values are put in
	 * 
	 * @throws IOException
	 */
	public void read(List<String> names, Properties prop) throws IOException {
		String line;
		while ((line = reader.readLine()) != null) {
			// Splitting at the first '=' keeps any later '=' in the value, so "Feature_101=a=b"
			// gives "a=b".
			int split = line.indexOf('=');
			// A line without '=' becomes a name with an empty value. An empty line gives the name
			// "".
			String name = split < 0 ? line : line.substring(0, split);
			// The list keeps file order and every duplicate. The properties keep only the last
			// value of a name.
			names.add(name);
			prop.setProperty(name, split < 0 ? "" : line.substring(split + 1));
		}
	}

	/**
	 * close the file
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException {
		reader.close();
	}
}
