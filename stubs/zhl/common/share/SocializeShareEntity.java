// Stand-in for the maker's common library (not served): what a share carries.
package zhl.common.share;

import java.io.Serializable;

public class SocializeShareEntity implements Serializable {
    public String share_url;
    public String title;
    public String content;
    public String image_url;
    public int drawable;
}
