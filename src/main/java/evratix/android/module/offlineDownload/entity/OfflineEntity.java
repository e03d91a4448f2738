/*
 * Plain data holder for an offline list response: a MessageTypeBean carrying a status code and
 * description, and a list of ResultBean items, each with an id, name, URL, item count, version
 * number and size. Every field is private and reached only through its getter and setter, which do
 * nothing beyond returning or assigning the value.
 */
package evratix.android.module.offlineDownload.entity;

import java.util.List;

/**
 * 离线列表entity
 */
public class OfflineEntity {

    /**
     * Status part of the response; the Result list holds the payload items.
     */
    private MessageTypeBean MessageType;
    private List<ResultBean> Result;

    public MessageTypeBean getMessageType() {
        return MessageType;
    }

    public void setMessageType(MessageTypeBean MessageType) {
        this.MessageType = MessageType;
    }

    public List<ResultBean> getResult() {
        return Result;
    }

    public void setResult(List<ResultBean> Result) {
        this.Result = Result;
    }

    /**
     * A numeric status code paired with its text description.
     */
    public static class MessageTypeBean {

        private String Description;
        private int StatusCode;

        public String getDescription() {
            return Description;
        }

        public void setDescription(String Description) {
            this.Description = Description;
        }

        public int getStatusCode() {
            return StatusCode;
        }

        public void setStatusCode(int StatusCode) {
            this.StatusCode = StatusCode;
        }
    }

    public static class ResultBean {

        private int id;
        private int ItemCount;
        private String Url;
        private String Name;
        /**
         * Stored as long; the setter below accepts an int, which widens into this field.
         */
        private long Size;
        private int VersionNo;

        public int getItemCount() {
            return ItemCount;
        }

        public void setItemCount(int ItemCount) {
            this.ItemCount = ItemCount;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public long getSize() {
            return Size;
        }

        public void setSize(int Size) {
            this.Size = Size;
        }

        public String getUrl() {
            return Url;
        }

        public void setUrl(String Url) {
            this.Url = Url;
        }

        public int getVersionNo() {
            return VersionNo;
        }

        public void setVersionNo(int VersionNo) {
            this.VersionNo = VersionNo;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

    }
}
