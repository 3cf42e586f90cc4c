package cn.com.cynoro.tool.utils

class CollectionUtils {
    companion object {

        /**
         * 安全的检查集合是否为null或空 null也认为为空
         *
         * @param collection 任意集合
         * @return `true`: NULL/空   `false`: 非空
         */
        fun isEmpty(collection: Collection<*>?): Boolean {
            // A null collection counts as empty and gives true.
            return collection?.isEmpty() ?: true
        }

        /**
         * 获得集合的安全大小 null集合大小为0
         *
         * @param c 集合
         * @return 集合的大小
         */
        fun size(c: Collection<*>?): Int {
            // A null collection has size 0.
            return c?.size ?: 0
        }
    }
}
