# Grendel: jumps between three aim points, throws a weapon at a hero above or below, faints.
MAP = dict(w=40, h=14, areas=[(0, 0, 12, 39, 13), (8, 20, 10, 24, 10)])

LEVEL = dict(
    title="Grendel's hall", map=MAP,
    actors=[
        (0, (0x68, 0, 96, 287), []),                      # 0 hero
        (32, (0x22, 0, 300, 287), []),                    # 1 aim point
        (32, (0x22, 0, 540, 239), []),                    # 2 aim point on the platform
        (32, (0x22, 0, 760, 287), []),                    # 3 aim point
        (30, (0x2A, 11, 0, 0), [10]),                     # 4 Grendel's weapon: hit point
        (29, (0x29, 0, 560, 287), [4, 1, 2, 3, 150, 70, 0, 0]),  # 5 Grendel: weapon, aims, hp, faint, AI on, stays
        (14, (0x20, 4, 920, 287), []),                    # 6 level end
    ],
    texts=['Grendel haunts the hall.', 'When he faints, press 5 to ride him.'])
