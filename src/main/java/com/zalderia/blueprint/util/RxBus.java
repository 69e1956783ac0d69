/*
 * Process-wide event bus: post pushes any object to the current subscribers of observe(), and
 * events posted before a subscription are not replayed. The serialized wrapper lets several
 * threads post at once without interleaving deliveries. Subscribers receive events on the posting
 * thread unless they pick a scheduler.
 */
package com.zalderia.blueprint.util;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class RxBus {
	public static final RxBus instance = new RxBus();
	public static final RxBus getInstance() {
		return instance;
	}

	public final Subject<Object, Object> subject;

	public RxBus() {
		subject = new SerializedSubject<Object, Object>(PublishSubject.<Object>create());
	}

	public void post(Object event) {
		this.subject.onNext(event);
	}

	public Observable<Object> observe() {
		return subject;
	}
}
