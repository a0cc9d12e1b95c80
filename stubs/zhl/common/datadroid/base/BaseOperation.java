// Stand-in for the maker's common library (not served): a request class that changes data on the server.
package zhl.common.datadroid.base;

public abstract class BaseOperation extends BaseApi {
}
