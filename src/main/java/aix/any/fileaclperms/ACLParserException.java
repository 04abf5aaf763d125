/*
 * Reports an ACL line that could not be parsed, carrying the offending line and an optional
 * reason.
 */
package aix.any.fileaclperms;

public class ACLParserException extends Exception {

    private static final long serialVersionUID = 1L;
    private String line = null;
    private String desc = null;
    public ACLParserException(String line) {
        this.line = line;
    }
    public ACLParserException(String line, String desc) {
        this.line = line;
        this.desc = desc;
    }
    /**
     * Builds "line (desc)" from whichever parts are set, e.g. line "x" with desc "bad" gives "x
     * (bad)"; with neither part set it falls back to the superclass message.
     */
    public String getMessage() {
        String message = "";
        if (line != null) {
            message = line;
        }
        if (desc != null) {
            message += " (" + desc + ")";
        }
        if ("".equals(message)) {
            return super.getMessage();
        } else {
            return message;
        }
    }
    

}
