/*
 * Maps one session to a row of the bltracksession table through xUtils annotations: id is the
 * primary key, and start_time and end_time are long times that start at zero.
 */
package com.ralvodor.tracker.trackdata;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "bltracksession")
public class TrackSession {
	@Id
	private int id;

	@Column(column = "start_time")
	public long start_time;

	@Column(column = "end_time")
	public long end_time;
	{
		start_time = 0;
		end_time = 0;

	}

	@Override
	public String toString() {
		return "tracksession content-->id" + id + "==start_time-->" + start_time + "end_time-->" + end_time;
	}

}
