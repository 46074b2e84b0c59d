/*
 * Singleton that keeps two in-memory image lists, one of IntoNetImage and one of IntoOCRNetImage,
 * shared by every caller because the object holds them. add and addOCR replace any entry with the
 * same imgType, so each type stays unique unless adds is used. Lookups scan by imgType, and
 * removal goes by fileId or by type. clear empties both lists; nothing here is synchronized.
 */
package com.code.youpos.common.bean

/**
 * 图片管理类
 */
object ImageContainer {
    private val imageList = ArrayList<IntoNetImage>();
    private val listOCR = ArrayList<IntoOCRNetImage>();

    /**
     * These are read-only views of the backing lists, not snapshots, so they show later changes.
     */
    val list: List<IntoNetImage> get() = imageList;
    val OCRList: List<IntoOCRNetImage> get() = listOCR;

    /**
     * Drops each existing entry whose imgType equals the new one, then appends. For example,
     * adding a second image of type A leaves a single A, now at the end of the list.
     */
    fun add(item: IntoNetImage) {
        val iterator: MutableIterator<IntoNetImage> = imageList.iterator();
        while (iterator.hasNext()) {
            val inNetImage: IntoNetImage = iterator.next()
            if (item.imgType == inNetImage.imgType) {
                iterator.remove();
            }
        }

        imageList.add(item)
    }

    fun addOCR(item: IntoOCRNetImage) {
        val iterator: MutableIterator<IntoOCRNetImage> = listOCR.iterator();
        while (iterator.hasNext()) {
            val inNetImage: IntoOCRNetImage = iterator.next()
            if (item.imgType == inNetImage.imgType) {
                iterator.remove();
            }
        }

        listOCR.add(item)
    }

    /**
     * Appends without the type check, so entries with the same imgType can pile up; exist and
     * getFromType then see only the first of them.
     */
    fun adds(item: IntoNetImage) {
        imageList.add(item)
    }

    fun clear() {
        imageList.clear();
        listOCR.clear();
    }

    fun exist(type: String): Boolean {
        imageList.forEach {
            if (type == it.imgType) return true
        }
        return false
    }

    fun existOcr(type: String): Boolean {
        listOCR.forEach {
            if (type == it.imgType) return true
        }
        return false
    }

    /**
     * Returns the first entry with a matching imgType, or null if there is none.
     */
    fun getFromType(type: String): IntoNetImage? {
        imageList.forEach {
            if (type == it.imgType) return it
        }
        return null
    }

    /**
     * Matches on fileId rather than imgType, so every entry sharing the item's fileId is removed.
     */
    fun remove(item: IntoNetImage) {
        val iterator: MutableIterator<IntoNetImage> = imageList.iterator();
        while (iterator.hasNext()) {
            val inNetImage: IntoNetImage = iterator.next()
            if (item.fileId == inNetImage.fileId) {
                iterator.remove();
            }
        }
    }

    /**
     * Removes each entry whose imgType matches any of the given types; with no types, nothing is
     * removed.
     */
    fun remove(vararg types: String) {
        val iterator: MutableIterator<IntoNetImage> = imageList.iterator();
        while (iterator.hasNext()) {
            val inNetImage: IntoNetImage = iterator.next()

            for (type in types) {
                if (type == inNetImage.imgType) {
                    iterator.remove();
                }
            }
        }

    }

}
