package com.fenvilin.letalk.protobuf;

import com.google.a.a.a_2;
import com.google.a.a.e_2;
import com.google.a.a.g_2;

import java.io.IOException;

public interface EmptyMessages {

	/**
	 * Carries no fields. mergeFrom loops until a zero tag or until g_2.a returns false, and no tag
	 * it reads changes this message.
	 */
	public static final class EmptyMessage extends e_2 {
		@Override
		public e_2 a(a_2 input) throws IOException {
			return mergeFrom(input);
		}
		public EmptyMessage(){
			reset();
		}
		public EmptyMessage reset(){
			// clear the cached serialized size
			a = -1;
			return this;
		}
		public EmptyMessage mergeFrom(a_2 input)throws IOException{
			while (true) {
				int keyTag = input.a();
				switch (keyTag) {
				case 0:
					// end of input
					return this;
				default:
					if (!g_2.a(input, keyTag)) {
						return this;
					}
					break;
				}
			}
		}
	}
}
