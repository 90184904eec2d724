/*
 * Avatar upload result payload carrying the address of the stored image.
 */
package drabelio.sino.jane.com.drabelio.bean.mine;

/**
 * 头像上传结果
 */
public class ImageResultBean {
    private String imageAddress;

    public String getImageAddress() {
        return imageAddress;
    }
}
