/*
 * Holds an open stream on a resource pack file, together with the byte offset and length of one
 * resource inside it. The stream belongs to this object until close is called.
 */
package jp.co.melvinor.android.googleplay.monsterhunter;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class ResourcePackFileDescriptor {
	FileInputStream     _fis;
	long                _startOffset;
	long                _length;

	ResourcePackFileDescriptor(FileInputStream fis, long startOffset, long length) {
		_fis = fis;
		_startOffset = startOffset;
		_length = length;
	}

	// FileDescriptorを返す
	public FileDescriptor getFileDescriptor() {
		// Returns null when the pack could not be opened, after close, or if getFD fails.
		if (_fis != null) {
		try {
		    return _fis.getFD();
		} catch (IOException e) {
		}
		}
		return null;
	}

	// ファイルの先頭からのオフセットをバイト単位で返す
	public long getStartOffset() {
		return _startOffset;
	}

	// ファイルの長さをバイト単位で返す
	public long getLength() {
		return _length;
	}

	// インスタンスを閉じる
	public void close() {
		if (_fis == null) {
			return;
		}
		try {
			_fis.close();
			// The stream is cleared only after a successful close, so a second close call returns
			// at once.
			_fis = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
