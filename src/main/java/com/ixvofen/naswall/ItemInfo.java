/*
 * Holds an item's count, name, size and path, all set once by the constructor from count,
 * packageName, size and path and read back through getters.
 */
package com.ixvofen.naswall;

final class ItemInfo {

		private int count = 0;
		private String name;
		private int size = 0;
		private String path;

		final int getCount() {

			return count;

		}

		final String getName() {

			return name;

		}

		final int getSize() {

			return size;

		}
		
		final String getPath() {
			
			return path;
			
		}

		ItemInfo(int count, String packageName, int versionCode, int size, String versionName, int max, int width, boolean isRooted, String minver, int mindexmini, String path) {

			this.count = count;
			this.name = packageName;
			this.size = size;
			this.path = path;
		
		}
		
	}
