package moca.service.cis.synchronousserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import moca.service.cis.util.Request;

/**
 * Reads the Request that a client sends to the synchronous servers. Any other class is refused
 * before it is loaded, so no other object is built from the client's bytes.
 */
class RequestInputStream extends ObjectInputStream {

	RequestInputStream(InputStream in) throws IOException {
		super(in);
	}

	protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		if (!desc.getName().equals(Request.class.getName()))
			throw new InvalidClassException(desc.getName(), "Only a Request is accepted");
		return super.resolveClass(desc);
	}
}
