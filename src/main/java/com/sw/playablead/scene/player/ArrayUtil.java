/*
 * Offers one static binary search over an ascending int array.
 */
package com.sw.playablead.scene.player;

/**
 * 数组工具
 */
final class ArrayUtil {

    private ArrayUtil() {
    }

    /**
     * 查找最后一个小于value（inclusive时小于等于）的元素的索引，array须为升序
     * @param stayInBounds 没有这样的元素时，true返回0，false返回-1
     */
    static int binarySearch(int[] array, int value, boolean inclusive, boolean stayInBounds) {
        int index = -1;
        int low = 0;
        int high = array.length - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            // Example with {5, 7} and inclusive false: value 5 is not below 5, so index stays -1
            // and stayInBounds turns it into 0. Value 8 is above both elements and gives 1.
            if (array[mid] < value || (inclusive && array[mid] == value)) {
                index = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return index == -1 && stayInBounds ? 0 : index;
    }
}
