// Stand-in for the maker's common library (not served): a request by code with its arguments.
package zhl.common.datadroid.requestmanager;

public class Request {

    private final int requestType;
    private final Object[] args;

    public Request(int requestType, Object... args) {
        this.requestType = requestType;
        this.args = args;
    }

    public int getRequestType() {
        return requestType;
    }

    public Object[] getArgs() {
        return args;
    }
}
