/*
 * Walks the atom tree of an MP4 file to collect, for each track, a byte copy of one kind of child
 * atom and of a UUID atom, and stores them on a DownloadAsset. extract runs a two-state loop.
 * readAtomHeader reads each header, pushes container atoms onto containerStack with their end
 * offsets, and decides whether the payload is buffered or skipped. readAtomBody then reads or
 * skips the payload, and popFinishedContainers closes every container ending at the current offset
 * and attaches it to its parent. Closing some containers runs parseMetadataAtom or readTrackIndex,
 * which share titleBytes and uuidBytes. Parsing stops when the container of type B closes.
 */
package com.apple.android.music.playback.formats.mp4;

import android.net.Uri;
import android.util.SparseArray;

import com.a.a.a.d.b.a.a_2;
import com.a.a.a.d.b.a.b;
import com.a.a.a.d.b_2;
import com.a.a.a.k.i;
import com.a.a.a.k.q;
import com.a.a.a.o;
import com.apple.android.music.playback.model.DownloadAsset;

import java.io.File;
import java.io.IOException;
import java.util.Stack;

/**
* Extracts per-track key data and UUID data from MP4 files.
*/
public final class Mp4MetadataExtractor {

    /**
     * parseState moves from header to payload and back until popFinishedContainers sets
     * STATE_FINISHED; the extract loop has no case for that state because it exits on it.
     */
    private static final int STATE_READING_ATOM_HEADER = 1;
    private static final int STATE_READING_ATOM_PAYLOAD = 2;
    private static final int STATE_FINISHED = 3;

    /**
     * Values derived from these four-character strings, compared with child atom types in
     * parseIlstChildren and with the value read in hasItunesDataAtom.
     */
    private final static int uuidType = q.e("UUID");
    private final static int itunesType = q.e("itun");

    private final File file;

    /**
     * Open containers, innermost on top, each with the stream offset where it ends; buffered
     * payload atoms attach to the top entry.
     */
    private Stack<a_2> containerStack;
    private i scratchBuffer;
    private i atomBuffer;
    private int parseState;
    private int atomType;
    private long atomSize;
    /**
     * 8 after a normal header, 16 after an extended one; reset to 0 before each new header so the
     * first eight bytes are decoded again.
     */
    private int headerBytesRead = 0;
    /**
     * Values for the track being parsed. Empty arrays, not null, mean nothing was found; they are
     * moved into the SparseArrays when that track's container closes.
     */
    private byte[] titleBytes;
    private byte[] uuidBytes;
    private SparseArray<byte[]> dataByTrack;
    private SparseArray<byte[]> uuidByTrack;

    Mp4MetadataExtractor(File file) {
        this.file = file;
    }

    void extract(DownloadAsset downloadAsset) throws IOException, InterruptedException {
        com.a.a.a.j.e fileDataSource = new com.a.a.a.j.e(Uri.fromFile(file));
        com.a.a.a.j.c dataSource = new com.a.a.a.j.g();
        try {
            dataSource.a(fileDataSource);

            // All parse state is rebuilt here, so values from an earlier call do not carry over.
            containerStack = new Stack<>();
            titleBytes = new byte[0];
            uuidBytes = new byte[0];
            dataByTrack = new SparseArray<>();
            uuidByTrack = new SparseArray<>();

            b_2 inputStream = new b_2(dataSource, 0, file.length());
            // When the file fails this check, nothing is written to downloadAsset.
            if (isMp4File(inputStream)) {
                parseState = STATE_READING_ATOM_HEADER;
                // Sixteen bytes give room for the 8-byte header plus an 8-byte extended size.
                scratchBuffer = new i(16);

                while (parseState != STATE_FINISHED) {
                    switch (parseState) {
                        case STATE_READING_ATOM_HEADER:
                            readAtomHeader(inputStream);
                            break;
                        case STATE_READING_ATOM_PAYLOAD:
                            readAtomBody(inputStream);
                            break;
                    }
                }
                // Only non-empty titleBytes reach dataByTrack, so keyBytes is never empty here and
                // each track sets type 3 when its UUID bytes are non-empty, else 6. Keys are
                // visited in ascending order and the last track wins: tracks 1 (no UUID) then 2
                // (UUID) set 6, then 3.
                for(int i = 0, size = dataByTrack.size();i < size;i++) {
                    int key = dataByTrack.keyAt(i);
                    byte[] keyBytes = dataByTrack.get(key);
                    byte[] uuidBytes = uuidByTrack.get(key);
                    downloadAsset.putKeys(key, keyBytes, uuidBytes);
                    if(keyBytes != null && keyBytes.length > 0 && uuidBytes != null && uuidBytes.length > 0) {
                        downloadAsset.setProtectionType(3);
                    } else if(keyBytes != null && keyBytes.length > 0) {
                        downloadAsset.setProtectionType(6);
                    }
                }
            }
        } finally {
            // Runs even when parsing throws, so dataSource.b() is called on every exit.
            dataSource.b();
        }
    }

    /**
     * Attempts to read the next atom header.
     */
    private void readAtomHeader(com.a.a.a.d.e input)
            throws IOException, InterruptedException {
        input.a(scratchBuffer.a_4, 0, 8);
        // Always true in practice, because every path that asks for a new header first resets
        // headerBytesRead to 0.
        if (headerBytesRead == 0) {
            headerBytesRead = 8;
            scratchBuffer.c(0);
            atomSize = scratchBuffer.j();
            atomType = scratchBuffer.k();
        }

        // A size of 1 means the real size follows as a 64-bit value.
        if (atomSize == 1) {
            // Fills bytes 8 to 15 of scratchBuffer, so the header grows to 16 bytes.
            input.b(scratchBuffer.a_4, 8, 8);
            headerBytesRead += 8;
            atomSize = scratchBuffer.p();
        } else if (atomSize == 0) {
            // The atom is treated as running to the end given by input.d(). Example: input.d()
            // 1000, input.c() 508, header 8 gives atomSize 1000 - 508 + 8 = 500.
            atomSize = input.d() - input.c() + headerBytesRead;
        }

        // A size below its own header would make the payload length negative.
        if (atomSize < headerBytesRead) {
            throw new o("Invalid atom size");
        }

        if (isContainerAtom(atomType)) {
            // Example: input.c() 16, atomSize 100, header 8 gives endPosition 108.
            // popFinishedContainers closes the container when reading reaches this offset.
            long endPosition = input.c() + atomSize - headerBytesRead;
            containerStack.add(new a_2(atomType, endPosition));
            // An empty container has no child whose end would trigger its closing, so it is closed
            // right away.
            if (atomSize == headerBytesRead) {
                popFinishedContainers(endPosition);
            } else {
                // We've entered the 'atom' container, continue.
                parseState = STATE_READING_ATOM_HEADER;
                headerBytesRead = 0;
            }
        } else if (isPayloadAtom(atomType)) {
            long inputLength = input.d();
            // Rejects sizes that cannot be cast to an int for the buffer, and sizes larger than
            // the remaining input when the length is known (input.d() is not -1).
            if (atomSize > Integer.MAX_VALUE
                    || (inputLength != -1 && atomSize - headerBytesRead > inputLength - input.c())) {
                throw new o("Invalid atom size");
            }
            // The buffer holds the whole atom. Only the first eight header bytes are copied, and
            // readAtomBody fills it from offset headerBytesRead.
            atomBuffer = new i((int) atomSize);
            System.arraycopy(scratchBuffer.a_4, 0, atomBuffer.a_4, 0, 8);
            parseState = STATE_READING_ATOM_PAYLOAD;
        } else {
            // A null atomBuffer tells readAtomBody to skip this payload.
            atomBuffer = null;
            parseState = STATE_READING_ATOM_PAYLOAD;
        }
    }

    /**
     * Processes the atom payload. If atomBuffer is null, the payload is skipped.
     */
    private void readAtomBody(com.a.a.a.d.e input) throws IOException, InterruptedException {
        // Computed before reading, because reading moves input.c() forward.
        long endPosition  = input.c() + atomSize - headerBytesRead;
        if (atomBuffer != null) {
            input.b(atomBuffer.a_4, headerBytesRead, (int) (atomSize - headerBytesRead));
            // A buffered payload atom outside any container is read and then dropped.
            if (!containerStack.isEmpty()) {
                a_2 container = containerStack.peek();
                container.a(new b(atomType, atomBuffer));
            }
        } else {
            long remaining = atomSize - headerBytesRead;
            while (remaining > 0) {
                // Skips in chunks no larger than Integer.MAX_VALUE because the skip call takes an
                // int.
                int skipLength = (int) Math.min(remaining, Integer.MAX_VALUE);
                input.b(skipLength);
                remaining -= skipLength;
            }
        }
        popFinishedContainers(endPosition);
    }

    /**
     * Updates the parser state to STATE_READING_ATOM_HEADER, and pops and processes any finished
     * containers.
     *
     * @param position The current position in the stream.
     */
    private void popFinishedContainers(long position) {
        // Several containers can end at one offset, for example a last child ending at 500 where
        // its parent and grandparent also end. They close innermost first.
        while (!containerStack.isEmpty() && containerStack.peek().aW == position) {
            a_2 containerAtom = containerStack.pop();
            // Closing the B container ends the whole parse and drops any still-open containers.
            // Any other container is attached to its parent so that d(...) can find it later.
            if (containerAtom.aV == com.a.a.a.d.b.a.B) {
                parseState = STATE_FINISHED;
                containerStack.clear();
            } else if (!containerStack.isEmpty()) {
                containerStack.peek().a(containerAtom);
            }

            // A G container passes its T child to parseMetadataAtom. A D container reads its index
            // from its O child and stores the collected bytes only if titleBytes is non-empty. It
            // then resets both arrays so they do not leak into the next track.
            if (containerAtom.aV == com.a.a.a.d.b.a.G) {
                parseMetadataAtom(containerAtom.d(com.a.a.a.d.b.a.T));
            } else if (containerAtom.aV == com.a.a.a.d.b.a.D) {
                int trackIndex = readTrackIndex(containerAtom.d(com.a.a.a.d.b.a.O));
                if(titleBytes.length > 0) {
                    dataByTrack.put(trackIndex, titleBytes);
                    uuidByTrack.put(trackIndex, uuidBytes);
                }
                titleBytes = new byte[0];
                uuidBytes = new byte[0];
            }
        }
        // Sets up the next header read unless the parse has just ended.
        if (parseState != STATE_FINISHED) {
            parseState = STATE_READING_ATOM_HEADER;
            headerBytesRead = 0;
        }
    }

    private void parseMetadataAtom(b metadataAtom) {
        i atomData = metadataAtom.aW;
        // Reading starts at offset 12, and the first value read there is used as the entry count.
        atomData.c(12);
        int entryCount = atomData.k();
        for (int entry = 0; entry < entryCount; entry++) {
            int atomPosition = atomData.c();
            int atomSize = atomData.k();
            int atomType = atomData.k();
            // Each of the four types starts its child scan at its own fixed offset inside the
            // entry.
            if(isMetadataAtom(atomType)) {
                if (atomType == com.a.a.a.d.b.a.aP) {
                    parseIlstChildren(atomData, atomPosition, atomSize, 36);
                } else if (atomType == com.a.a.a.d.b.a.aQ) {
                    parseIlstChildren(atomData, atomPosition, atomSize, 86);
                } else if (atomType == com.a.a.a.d.b.a.aT) {
                    parseIlstChildren(atomData, atomPosition, atomSize, 46);
                } else if (atomType == com.a.a.a.d.b.a.aR) {
                    parseIlstChildren(atomData, atomPosition, atomSize, 16);
                }
            }
            // Jumps to the next entry by its declared size, whatever parseIlstChildren read, so
            // each entry is found from its own header.
            atomData.c(atomPosition + atomSize);
        }
    }

    private int readTrackIndex(b metadataAtom) {
        i atomData = metadataAtom.aW;
        // Reads the version word at offset 8, then skips 8 bytes for version 0 or 16 bytes
        // otherwise before reading the index.
        atomData.c(8);

        int fullAtom = atomData.k();
        int version = com.a.a.a.d.b.a.a(fullAtom);
        atomData.d(version == 0 ? 8 : 16);
        return atomData.k();
    }

    private void parseIlstChildren(i data, int ilstStartPosition, int ilstSize, int childStartOffset) {
        // Example: ilstStartPosition 100, offset 16, ilstSize 200 gives a first child at 116.
        // Children of size 40 and 60 lead to 156 and then 216, and 216 - 100 = 116 is still below
        // 200.
        int childPosition = ilstStartPosition + childStartOffset;

        while (childPosition - ilstStartPosition < ilstSize) {
            // Stops unless a full 8-byte child header fits in the buffer.
            if (childPosition < 0 || childPosition > data.a_4.length - 8) {
                break;
            }
            data.c(childPosition);

            int childAtomSize = data.k();
            int childAtomType = data.k();

            // A size below 8 would stall or move the walk backwards, and a size past the buffer's
            // end cannot be copied.
            if (childAtomSize < 8 || childAtomSize > data.a_4.length - childPosition) {
                break;
            }

            // The whole child, header included, is copied. A later match overwrites an earlier one
            // for the same track.
            if (childAtomType == com.a.a.a.d.b.a.V && hasItunesDataAtom(data, childPosition, childAtomSize)) {
                titleBytes = new byte[childAtomSize];
                data.c(childPosition);
                data.a(titleBytes, 0, titleBytes.length);
            } else if(childAtomType == uuidType) {
                uuidBytes = new byte[childAtomSize];
                data.c(childPosition);
                data.a(uuidBytes, 0, uuidBytes.length);
            }

            childPosition += childAtomSize;
        }
    }

    private static boolean hasItunesDataAtom(i data, int start, int size) {
        // Scans the grandchildren of one child atom, and the first W atom found decides the
        // result.
        int childPosition = start + 8;
        while (childPosition - start < size) {
            if (childPosition < 0 || childPosition > data.a_4.length - 8) {
                return false;
            }
            data.c(childPosition);
            int childAtomSize = data.k();
            int childAtomType = data.k();
            if (childAtomSize < 8 || childAtomSize > data.a_4.length - childPosition) {
                return false;
            }
            if (childAtomType == com.a.a.a.d.b.a.W) {
                // Needs 16 bytes: an 8-byte header, 4 skipped bytes and the 4-byte value compared
                // with itunesType.
                if (childAtomSize < 16) {
                    return false;
                }
                data.d(4); // version, flags = 4 bytes
                int partnerType = data.k();
                return partnerType == itunesType;
            }
            childPosition += childAtomSize;
        }
        return false;
    }

    private static boolean isMp4File(com.a.a.a.d.e input)
            throws IOException, InterruptedException {
        return new com.a.a.a.d.b.g().a(input);
    }

    /**
     * Returns whether the given type is a container atom whose children are parsed.
     */
    private static boolean isContainerAtom(int atom) {
        return atom == com.a.a.a.d.b.a.B
                || atom == com.a.a.a.d.b.a.D
                || atom == com.a.a.a.d.b.a.E
                || atom == com.a.a.a.d.b.a.F
                || atom == com.a.a.a.d.b.a.G;
    }

    /**
     * Returns whether the given type is an atom whose payload is loaded fully.
     */
    private static boolean isPayloadAtom(int atom) {
        return atom == com.a.a.a.d.b.a.O || atom == com.a.a.a.d.b.a.T;
    }

    /**
     * These are the types that parseMetadataAtom sends to parseIlstChildren.
     */
    private static boolean isMetadataAtom(int atom) {
        return atom == com.a.a.a.d.b.a.aP || atom == com.a.a.a.d.b.a.aQ
                || atom == com.a.a.a.d.b.a.aT || atom == com.a.a.a.d.b.a.aR;
    }
}
