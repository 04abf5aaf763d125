/*
 * Stand-in for the host program that loads collectors: it does the host's part and no more.
 *
 * java -cp target/classes RunCollector CLASS [NAME=value ...]
 *
 * creates the collector CLASS, hands it the parameters (a name given twice gets two values),
 * calls executeV2 and prints each returned table: its name, then each row on one line.
 */
import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class RunCollector {
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: RunCollector CLASS [NAME=value ...]");
            System.exit(2);
        }
        CollectorV2 collector = (CollectorV2) Class.forName(args[0]).newInstance();
        Hashtable parameters = new Hashtable();
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq < 1) {
                System.err.println("not NAME=value: " + args[i]);
                System.exit(2);
            }
            String name = args[i].substring(0, eq);
            if (!parameters.containsKey(name)) {
                parameters.put(name, new Vector());
            }
            ((Vector) parameters.get(name)).addElement(args[i].substring(eq + 1));
        }
        collector.setParameters(parameters);

        Message[] messages = collector.executeV2();
        for (int i = 0; i < messages.length; i++) {
            System.out.println(messages[i].getTable());
            for (Iterator iter = messages[i].getDataVector().iterator(); iter.hasNext();) {
                System.out.println(Arrays.asList((Object[]) iter.next()));
            }
        }
    }
}
