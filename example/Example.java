// Describes the file it is given as an item bean and prints the bean's XML: name, URI, MIME type,
// media type, type and dates.
// Run after the build: java -cp target/classes example/Example.java FILE
import com.eldanex.common.util.ContentTypes;
import com.eldanex.common.util.ItemBean;

import java.io.File;

public class Example {
	public static void main(String[] args) throws Exception {
		File file = new File(args[0]);
		ItemBean item = new ItemBean(file.getName(), ContentTypes.ITEM_TYPE.CONTENT.name(), file.getPath());
		System.out.println(item.toXML("item"));
	}
}
