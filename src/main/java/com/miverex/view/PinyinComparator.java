package com.miverex.view;

import com.miverex.bean.MyFollowBean;

import java.util.Comparator;

public class PinyinComparator implements Comparator<MyFollowBean.MyFollowDataBean> {

	@Override
	public int compare(MyFollowBean.MyFollowDataBean o1, MyFollowBean.MyFollowDataBean o2) {
		// Equal letters compare equal. Otherwise "@" entries sort before everything and "#" entries
		// after everything; all others compare FristLetters lexicographically.
		if (o1.FristLetters.equals(o2.FristLetters)) {
            return 0;
        }else if (o1.FristLetters.equals("@")|| o2.FristLetters.equals("#")) {
            return -1;
        }else if (o1.FristLetters.equals("#")|| o2.FristLetters.equals("@")) {
            return 1;
        }else {
            return o1.FristLetters.compareTo(o2.FristLetters);
        }
	}

}
