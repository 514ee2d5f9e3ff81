package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.Gulp;
import com.lanmeno.gulp.text.GulpText;
import com.lanmeno.jvm.Opcode;
import com.lanmeno.jvm.deopt.UncommonTrapId;
import com.lanmeno.jvm.method.ByteCodeIndex;
import com.lanmeno.jvm.method.PersistentMethodId;
import com.lanmeno.jvm.time.EpochTime;
import com.lanmeno.zing.profilelog.internals.ProfiledUncommonTrapEndLineMatcher;

import java.util.List;
import java.util.Objects;

/**
 * End of an uncommon trap, parsed by its own line matcher rather than the reflective one.
 */
@GulpText.LineMatcher(ProfiledUncommonTrapEndLineMatcher.class)
@ProfileRecord("UncommonTrapEnd")
public class ProfiledUncommonTrapEnd {

  /**
   * Not assigned by the constructor, so it stays null until it is set from outside.
   */
  @Gulp.Capture public EpochTime epochTime;

  public final UncommonTrapId id;
  /** Action (as id) applied for this uncommon trap instance. Actions are logged in
   * {@link com.lanmeno.zing.profilelog.ProfiledDeoptAction}. */
  public final int actionId;
  public final boolean entrant;

  /**
   * The deoptimized compiled frame as a list of method frames, each with its method,
   * BCI within the method and bytecode.
   */
  public final List<Frame> frameRepacks;

  /**
   * {@code true} if the deoptimized stack in the log has been truncated.
   */
  public final boolean stackTruncated;

  /**
   * frameRepacks must be non-null. It is stored as given, without copying, so later changes to
   * that list show through.
   */
  public ProfiledUncommonTrapEnd(int id, int actionId, boolean entrant, List<Frame> frameRepacks, boolean stackTruncated) {
    this.id = UncommonTrapId.of(id);
    this.actionId = actionId;
    this.entrant = entrant;
    this.frameRepacks = Objects.requireNonNull(frameRepacks);
    this.stackTruncated = stackTruncated;
  }

  @Override
  public String toString() {
    return "ProfiledUncommonTrapEnd{"
        + "epochTime=" + epochTime.nanos
        + ", id=" + id
        + ", actionId=" + actionId
        + ", entrant=" + entrant
        + ", stackTruncated=" + stackTruncated
        + '}';
  }

  /**
   * One frame of the deoptimized stack. All three fields are required to be non-null.
   */
  public static class Frame {

    public final PersistentMethodId methodId;
    public final ByteCodeIndex bci;
    public final Opcode opcode;

    public Frame(PersistentMethodId methodId, ByteCodeIndex bci, Opcode opcode) {
      this.methodId = Objects.requireNonNull(methodId, "methodId");
      this.bci = Objects.requireNonNull(bci, "bci");
      this.opcode = Objects.requireNonNull(opcode, "opcode");
    }

    @Override
    public String toString() {
      return "" + methodId + "=" + bci + "(" + opcode + ")";
    }
  }
}
